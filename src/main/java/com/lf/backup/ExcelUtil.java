/*
 * Reads single cells of an HSSF (.xls) sheet by row and column index and turns them into text,
 * numbers or a type code, and looks up user and department ids by name through SqlExecutor. Each
 * cell reader fetches the cell with sheet.getRow(rowIndex).getCell, switches on the POI cell type
 * (0 numeric, 1 string, 2 formula) and catches every exception, so a missing row or an unreadable
 * cell gives that method's default value instead of an error. importWorkbook parses an upload
 * request, opens the posted workbook and reads its first sheet. quoteLiteral and sneakyThrow are
 * private helpers used by the other methods.
 */
package com.lf.backup;

import com.lf.db.SqlExecutor;
import com.lf.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

public class ExcelUtil
{
	public ExcelUtil()
	{
		
	}
	
	// 单元格数据类型码
	// 1      String
	// 2      double
	// 3      Date
	// 6      整数
	public static String getCellTypeCode(HSSFSheet sheet, int rowIndex, int cellIndex)
	{
		// Defaults to "1" (string); a missing row or missing cell makes the next lines throw
		// inside the try, so this default is what gets returned.
		String cellTypeCode = "1";
		
		try
		{
			HSSFCell cell = sheet.getRow(rowIndex).getCell((short)cellIndex);
			switch(cell.getCellType()) 
			{
				// Type 0 is a numeric cell: date-formatted numbers give "3", and other numbers are
				// split by their Double text, so 3.0 prints "3.0" and gives "6" while 3.5 gives
				// "2".
				case 0:
					if (HSSFDateUtil.isCellDateFormatted(cell)) 
					{ 
						cellTypeCode = "3";
					} else 
					{
						// 数字
						String value = String.valueOf(cell.getNumericCellValue());
						// 为了区分浮点数和整数
						if(!value.endsWith(".0"))
							cellTypeCode = "2";
						else
							cellTypeCode = "6";
					}
					break;
				// Type 2 is a formula cell, classified from its numeric result the same way as
				// case 0.
				case 2:
					if (HSSFDateUtil.isCellDateFormatted(cell)) 
					{
						cellTypeCode = "3";
					} else
					{
						// 数字
						String value = String.valueOf(cell.getNumericCellValue());
						// 为了区分浮点数和整数
						if(!value.endsWith(".0"))
							cellTypeCode = "2";
						else
							cellTypeCode = "6";
					}
					break;
				case 1:
					// 缺省为字符串
					String value = cell.getRichStringCellValue().getString();
					cellTypeCode = "1";
					// A text cell whose non-blank content passes Util.checkDateFormat is reported
					// as a date ("3") even though it is stored as a string.
					if( !Util.isBlankString(value) && Util.checkDateFormat(value))
					{
						cellTypeCode = "3";
					}
					break;
				default: cellTypeCode = "1";
			}
		}catch(Exception ex )
		{
			ex.printStackTrace();
		}
		return cellTypeCode;
	}
	
	public static String getTrimedCellValue(HSSFSheet sheet, int rowIndex, int cellIndex)
	{
		// Same lookup as getCellValue with surrounding whitespace removed, so "  abc " becomes
		// "abc".
		return ( getCellValue(sheet, rowIndex, cellIndex)).trim();
	}
	
	// 根据cell的类型返回不同的字符串
	public static String getCellValue(HSSFSheet sheet, int rowIndex, int cellIndex)
	{
		String value = "";
		
		try
		{
			HSSFCell cell = sheet.getRow(rowIndex).getCell((short)cellIndex);
			// A missing cell gives ""; a missing row throws NullPointerException on the line
			// above, which the catch turns into "" as well.
			if(cell == null)
				return value;
			
			switch(cell.getCellType()) 
			{
				case 0:
					// Date cells are printed without time of day, so any hours and minutes are
					// dropped.
					if (HSSFDateUtil.isCellDateFormatted(cell)) { // 转换为日期格式YYYY-mm-dd
						Date theDate = cell.getDateCellValue();
						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
						value = dateFormat.format(theDate);
					} else 
					{
						// 数字
						value = String.valueOf(cell.getNumericCellValue());
						// 为了区分浮点数和整数，将整数改为小数点后无数字
						if(value.endsWith(".0"))
						{
							// Whole numbers lose the ".0" through an int cast, so 42.0 becomes
							// "42"; fractional values keep their Double text, such as "42.5".
							value = String.valueOf(new Integer((int)cell.getNumericCellValue()));
						}
					}
					break;
				// Formula cells are rendered from their numeric result in the same way as numeric
				// cells.
				case 2:
					if (HSSFDateUtil.isCellDateFormatted(cell)) 
					{ // 转换为日期格式YYYY-mm-dd
						Date theDate = cell.getDateCellValue();
						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
						value = dateFormat.format(theDate);
					} else
					{
						// 数字
						value = String.valueOf(cell.getNumericCellValue());
						// 为了区分浮点数和整数，将整数改为小数点后无数字
						if(value.endsWith(".0"))
						{
							value = String.valueOf(new Integer((int)cell.getNumericCellValue()));
						}
					}
					break;
				case 1:
					// 缺省为字符串
					value = cell.getRichStringCellValue().getString();
					break;
				// Other types, such as blank, boolean or error cells, give "".
				default: value = "";
			}
		}catch(Exception ex )
		{
			ex.printStackTrace();
		}
		
		
		return value;
	}
	
	// 根据cell的类型返回整型数据
	public static int getIntegerCellValue(HSSFSheet sheet, int rowIndex, int cellIndex)
	{
		int value = 0;
		
		try
		{
			HSSFCell cell = sheet.getRow(rowIndex).getCell((short)cellIndex);
			if(cell == null)
				return 0;
			
			switch(cell.getCellType()) 
			{
				case 0:
					// 数字
					value = (int) cell.getNumericCellValue();
					break;
				case 2:
					// 数字
					value = (int) cell.getNumericCellValue();
					break;
				// Text and other non-numeric cells give 0, the same value as a missing cell.
				default: value = 0;
			}
		}catch(Exception ex )
		{
			ex.printStackTrace();
		}
		
		
		return value;
	}
	
	// 根据cell的类型返回不同的double型数据
	public static double getDoubleCellValue(HSSFSheet sheet, int rowIndex, int cellIndex)
	{
		double value = 0;
		
		try
		{
			HSSFCell cell = sheet.getRow(rowIndex).getCell((short)cellIndex);
			if(cell == null)
				return 0;
			
			switch(cell.getCellType()) 
			{
				case 0:
					// 数字
					value = cell.getNumericCellValue();
					break;
				case 2:
					// 数字
					value = cell.getNumericCellValue();
					break;
				// Text and other non-numeric cells give 0, like a missing cell.
				default: value = 0;
			}
		}catch(Exception ex )
		{
			ex.printStackTrace();
		}
		
		
		return value;
	}
	
	public static boolean isCanTouchCellValue(HSSFSheet sheet, int rowIndex, int cellIndex)
	{
		boolean canTouch = false;
		
		try
		{
			// Probes whether the cell reads as a number: a missing cell counts as readable and
			// returns true, while a missing row throws NullPointerException here and gives false,
			// as does any cell whose numeric read throws.
			HSSFCell cell = sheet.getRow(rowIndex).getCell((short)cellIndex);
			if(cell == null)
				return true;
			
			cell.getNumericCellValue();
			canTouch = true;
		}catch(Exception ex )
		{
			ex.printStackTrace();
			canTouch = false;
		}
		
		
		return canTouch;
	}
	
	// 根据帐号或者姓名，查找用户表里的id
	public static String findUserId(String account)
	{
		if(Util.isBlankString(account))
			return "";
			
			
		// The value is matched against both zhanghao and name, so either column can find the user;
		// blank input returns "" without querying, and only temp[0] of the result is returned.
		String strSql = "select id from xt_yh where zhanghao = '" + quoteLiteral(account) + "' or name = '" + quoteLiteral(account) + "'";
		String[] temp = SqlExecutor.query(strSql);
		if(temp != null && temp.length > 0)
			return temp[0];
		return "";
	}
	
	public static String findDeptId(String name)
	{
		if(Util.isBlankString(name))
			return "";
			
			
		// Exact match on the department name; no match gives "".
		String strSql = "select id from xt_bm where name = '" + quoteLiteral(name) + "'";
		String[] temp = SqlExecutor.query(strSql);
		if(temp != null && temp.length > 0)
			return temp[0];
		return "";
	}
	
	// 导入指定的EXCEL工作簿
	public static void importWorkbook(HttpServletRequest request)
	{
		// The parsed upload is looked up under the field name "myfile" and cast to FileItem.
		Map parseMap = UploadParser.parseUpload(request);
		
		// 读取上传的文件流；
		FileItem fileItem = (FileItem) parseMap.get("myfile");
		// An empty upload of size 0 is skipped without error.
		if(fileItem.getSize() > 0)
		{
			try
			{
				InputStream fs = fileItem.getInputStream();
				// POIFSFileSystem reads the OLE2 container of the .xls stream, which HSSFWorkbook
				// then parses.
				POIFSFileSystem ps = new POIFSFileSystem(fs);
				HSSFWorkbook wb = new HSSFWorkbook(ps);
				int numberOfSheets = wb.getNumberOfSheets();
				// 操作第一个sheet
				HSSFSheet sheet = wb.getSheetAt(0);
				// Reads the rich text at row index 2, column index 1 of the first sheet (third
				// row, second column); a missing row or cell there throws NullPointerException,
				// which is not caught.
				HSSFCell title = sheet.getRow(2).getCell((short)1);
				HSSFRichTextString contentString = title.getRichStringCellValue();
			}catch(IOException ex)
			{
				// Rethrows the IOException unchecked so the method needs no throws clause.
				throw sneakyThrow(ex);
			}
		}
		
	}
	
	// 根据cell的类型返回不同的字符串，formatType为数字格式，如#,##0.00
	public static String getCellValue(HSSFSheet sheet, int rowIndex, int cellIndex, String formatType)
	{
		// Variant of getCellValue that formats numbers with a DecimalFormat pattern and keeps time
		// of day in dates; exceptions are swallowed without printing, so a missing row or an
		// invalid pattern returns "".
		String value = "";
		
		try
		{
			HSSFCell cell = sheet.getRow(rowIndex).getCell((short)cellIndex);
			if(cell == null)
				return value;
			
			switch(cell.getCellType()) 
			{
				case 0:
					if (HSSFDateUtil.isCellDateFormatted(cell)) 
					{ 
						// 转换为日期格式YYYY-mm-dd或yyyy-MM-dd HH:mm
						Date theDate = cell.getDateCellValue();
						// A value at 08:30 prints as yyyy-MM-dd HH:mm, one at midnight as
						// yyyy-MM-dd; seconds alone do not switch to the time format.
						DateFormat dateFormat = null;
						// 若时分中有一项大于0，则定为带时间格式，否则为不带时间格式
						if(  theDate.getHours() > 0 || theDate.getMinutes() > 0 )
							dateFormat = new java.text.SimpleDateFormat( "yyyy-MM-dd HH:mm");
						else
							dateFormat = new java.text.SimpleDateFormat( "yyyy-MM-dd");
						
						value = dateFormat.format(theDate);
					} else 
					{
						// 数字
						DecimalFormat df = new DecimalFormat(formatType);
						// With the pattern "#,##0.00", 1234.5 becomes "1,234.50".
						value = df.format(cell.getNumericCellValue());
					}
					break;
				case 2:
					if (HSSFDateUtil.isCellDateFormatted(cell)) 
					{
						// 转换为日期格式YYYY-mm-dd或yyyy-MM-dd HH:mm
						Date theDate = cell.getDateCellValue();
						DateFormat dateFormat = null;
						// 若时分中有一项大于0，则定为带时间格式，否则为不带时间格式
						if(  theDate.getHours() > 0 || theDate.getMinutes() > 0 )
							dateFormat = new java.text.SimpleDateFormat( "yyyy-MM-dd HH:mm");
						else
							dateFormat = new java.text.SimpleDateFormat( "yyyy-MM-dd");
						
						value = dateFormat.format(theDate);
					} else
					{
						// 数字
						DecimalFormat df = new DecimalFormat(formatType);
						value = df.format(cell.getNumericCellValue());
					}
					break;
				case 1:
					// 缺省为字符串
					value = cell.getRichStringCellValue().getString();
					break;
				default: value = "";
			}
		}catch(Exception ex )
		{
			// 解析失败时返回空字符串
		}
		
		
		return value;
	}
	
	public static String getCellValueAsDouble(HSSFSheet sheet, int rowIndex, int cellIndex, String formatType)
	{
		// Builds the same text as the four-argument getCellValue, with dates always lacking time,
		// then returns Util.doubleValue of it rendered by String.valueOf(double), so the result
		// has Double form such as "1234.5".
		String value = "";
		
		try
		{
			HSSFCell cell = sheet.getRow(rowIndex).getCell((short)cellIndex);
			// A missing cell still goes through Util.doubleValue, with empty text.
			if(cell == null)
				return String.valueOf(Util.doubleValue(value));
			
			switch(cell.getCellType()) 
			{
				case 0:
					if (HSSFDateUtil.isCellDateFormatted(cell)) 
					{ 
						// 转换为日期格式YYYY-mm-dd
						Date theDate = cell.getDateCellValue();
						DateFormat dateFormat = null;
						dateFormat = new java.text.SimpleDateFormat( "yyyy-MM-dd");
						
						value = dateFormat.format(theDate);
					} else 
					{
						// 数字
						DecimalFormat df = new DecimalFormat(formatType);
						value = df.format(cell.getNumericCellValue());
					}
					break;
				case 2:
					if (HSSFDateUtil.isCellDateFormatted(cell)) 
					{ // 转换为日期格式YYYY-mm-dd
						Date theDate = cell.getDateCellValue();
						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
						value = dateFormat.format(theDate);
					} else
					{
						// 数字
						DecimalFormat df = new DecimalFormat(formatType);
						value = df.format(cell.getNumericCellValue());
					}
					break;
				case 1:
					// 缺省为字符串
					value = cell.getRichStringCellValue().getString();
					break;
				default: value = "";
			}
		}catch(Exception ex )
		{
			ex.printStackTrace();
		}
		
		
		return String.valueOf(Util.doubleValue(value));
	}
	
	// 将字符串中的单引号转义，用于SQL字符串常量
	private static String quoteLiteral(String value)
	{
		// Doubles every single quote so the value stays inside a quoted SQL literal: a'b becomes
		// a''b; null becomes the text "null" through String.valueOf.
		return String.valueOf(value).replace("'", "''");
	}
	
	// 不声明受检异常而直接抛出
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The cast to T is erased at run time and T is inferred as RuntimeException at call sites,
		// so a checked exception leaves without a throws clause; the RuntimeException return type
		// only lets callers write throw sneakyThrow(...).
		throw (T) thrown;
	}
	
}
