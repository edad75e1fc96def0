/*
 * Static facade over UploadParser and ExcelUtil for reading uploaded HSSF workbooks. It parses
 * uploads, reads single cells as trimmed or untrimmed text, int or double, and checks cells. It
 * also maps user and department names to ids and imports a whole workbook from the request. It
 * holds no state of its own, so each call depends only on its arguments and the delegates.
 */
package com.lf.jxc;

import com.lf.backup.ExcelUtil;
import com.lf.backup.UploadParser;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.poi.hssf.usermodel.HSSFSheet;

public class ExcelService {
	public static Map initUpload(HttpServletRequest request) {
		return UploadParser.parseUpload(request);
	}

	public static String getSheetValueType(HSSFSheet sheet, int rowNum,
			int coluNum) {
		return ExcelUtil.getCellTypeCode(sheet, rowNum, coluNum);
	}

	/**
	 * Trimmed counterpart of getSheetValueHaveSpace; both take a sheet, row index and column index
	 * and pass them on unchanged.
	 */
	public static String getSheetValueNoSpace(HSSFSheet sheet, int rowNum,
			int coluNum) {
		return ExcelUtil.getTrimedCellValue(sheet, rowNum, coluNum);
	}

	/**
	 * The type argument goes to ExcelUtil, and the text it returns is trimmed here, so leading and
	 * trailing spaces are never returned to the caller.
	 */
	public static String getCellValue(HSSFSheet sheet, int rowNum, int coluNum,
			String type) {
		return ExcelUtil.getCellValue(sheet, rowNum, coluNum, type).trim();
	}

	/**
	 * Same call shape as getCellValue, but reads through ExcelUtil's double path and also trims
	 * the returned text.
	 */
	public static String getCellValueForNumber(HSSFSheet sheet, int rowNum,
			int coluNum, String type) {
		return ExcelUtil.getCellValueAsDouble(sheet, rowNum, coluNum, type).trim();
	}

	/**
	 * Returns ExcelUtil's text as it is, so surrounding whitespace is kept.
	 */
	public static String getSheetValueHaveSpace(HSSFSheet sheet, int rowNum,
			int coluNum) {
		return ExcelUtil.getCellValue(sheet, rowNum, coluNum);
	}

	public static int getSheetNumValue(HSSFSheet sheet, int rowNum, int coluNum) {
		return ExcelUtil.getIntegerCellValue(sheet, rowNum, coluNum);
	}

	public static double getSheetDoubleValue(HSSFSheet sheet, int rowNum,
			int coluNum) {
		return ExcelUtil.getDoubleCellValue(sheet, rowNum, coluNum);
	}

	public static boolean checkSheetDoubleValue(HSSFSheet sheet, int rowNum,
			int coluNum) {
		return ExcelUtil.isCanTouchCellValue(sheet, rowNum, coluNum);
	}

	/**
	 * Takes either an account or a name, and hands it to ExcelUtil.findUserId in a single call.
	 */
	public static String getYhIdByZhangHaoOrName(String zhangHaoOrName) {
		return ExcelUtil.findUserId(zhangHaoOrName);
	}

	public static String getBmIdByBmName(String bmName) {
		return ExcelUtil.findDeptId(bmName);
	}

	public static void doImport(HttpServletRequest request) {
		ExcelUtil.importWorkbook(request);
	}
}
