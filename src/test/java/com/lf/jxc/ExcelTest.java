/*
 * Builds a one-row .xls workbook in memory with a text, a whole-number, a decimal and a
 * date-formatted cell, and wraps it in a hand-written multipart body for ExcelService.initUpload.
 * The FileItem stored under myfile is reopened with POI, and the type code and text of each cell
 * are checked.
 */
package com.lf.jxc;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.Map;

import org.apache.commons.fileupload.FileItem;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class ExcelTest {
	@Test
	public void uploadedSheetReadsBackWithItsTypeCodes() throws Exception {
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFRow row = wb.createSheet().createRow(0);
		row.createCell(0).setCellValue("abc");
		row.createCell(1).setCellValue(5);
		row.createCell(2).setCellValue(2.5);
		HSSFCellStyle date = wb.createCellStyle();
		date.setDataFormat(wb.createDataFormat().getFormat("yyyy-mm-dd"));
		row.createCell(3).setCellValue(new Date());
		row.getCell(3).setCellStyle(date);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// Part header for field myfile, then a blank line; the workbook bytes follow directly as
		// the part's content.
		body.write("--b\r\nContent-Disposition: form-data; name=\"myfile\"; filename=\"t.xls\"\r\n\r\n".getBytes());
		wb.write(body);
		// The leading CRLF ends the file part so its bytes stay exact, then the closing delimiter
		// for boundary b.
		body.write("\r\n--b--\r\n".getBytes());
		// getContentType supplies the boundary b used in the body, which the multipart parser
		// needs to split the parts.
		MockHttpServletRequest r = new MockHttpServletRequest("POST", "/excel_view.jsp") {
			public String getContentType() { // setContentType would need spring-web
				return "multipart/form-data; boundary=b";
			}
		};
		r.setContent(body.toByteArray());

		Map upload = ExcelService.initUpload(r);
		HSSFSheet sheet = new HSSFWorkbook(((FileItem) upload.get("myfile")).getInputStream()).getSheetAt(0);
		String types = "";
		for (int c = 0; c < 4; c++) {
			types += ExcelService.getSheetValueType(sheet, 0, c);
		}
		// Expected codes per column: 1 for the text, 6 for the whole number 5, 2 for 2.5 and 3 for
		// the date cell.
		assertEquals("1623", types);
		// The whole number reads back as 5 with no trailing .0, and the decimal as 2.5.
		assertEquals("5", ExcelService.getSheetValueHaveSpace(sheet, 0, 1));
		assertEquals("2.5", ExcelService.getSheetValueHaveSpace(sheet, 0, 2));
	}
}
