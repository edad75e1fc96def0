/*
 * Builds HTML fragments for two lookup tables and runs the SQL that changes them: sz_xm holds
 * projects grouped by ywlx, and kc_hpfl holds a tree of goods categories where each level adds
 * three characters to the parent id. Read methods get a flat String array from SqlExecutor and
 * read it in fixed strides. Each column value passes through html or jsInAttr before it goes into
 * markup. Change methods read request parameters, quote them with sqlValue, send one or more
 * statements to UpdateExecutor and return a message for the page. Category edits rewrite ids by
 * prefix, so child categories and the kc_ch rows pointing at them move together.
 */
package com.lf.backup;

import com.lf.db.SqlExecutor;
import com.lf.db.UpdateExecutor;
import com.lf.util.Util;

import javax.servlet.http.HttpServletRequest;

/**
 * Has only static methods and no fields, so calls share no state apart from the database.
 */
public class CatalogHtml {

    // Doubles single quotes so a value can sit inside a quoted SQL literal
    private static String sqlValue(String value)
    {
        return value == null ? null : value.replace("'", "''");
    }

    // Encodes a value as text inside HTML content or a quoted attribute
    static String html(String value)
    {
        // String.valueOf turns a null into the text null, so a missing column value still renders
        // and does not stop the page from being built.
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    // Encodes a value for a quoted JavaScript string inside an HTML event attribute
    private static String jsInAttr(String value)
    {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                // Angle brackets become hex escapes, so the script string never holds a literal
                // tag character, while the string the script sees stays the same.
                case '<': sb.append("\\x3c"); break;
                case '>': sb.append("\\x3e"); break;
                default: sb.append(c);
            }
        }
        // The value is JavaScript-escaped first and HTML-encoded last, because the browser decodes
        // entities in the attribute before it runs the script. For example, O'Brien becomes
        // O\'Brien and then O\&#39;Brien in the markup, which the script sees as O\'Brien again.
        return html(sb.toString());
    }

    public static String renderProjectTable(HttpServletRequest request,String ywlx)
    {
        // Each row comes back as five consecutive values (id, mc, sx, zt, ywlx), ordered by sx.
        // The row with id 0001 is left out of the list.
        String[] arr = SqlExecutor.query("select id,mc,sx,zt,ywlx from sz_xm where ywlx='"+sqlValue(ywlx)+"' and id not in('0001')  order by sx asc ");

    	 StringBuffer b=new StringBuffer();
         b.append("<table  width=\"98%\" class='x_list'  cellpadding='0' ");
         b.append("cellspacing='0'>");
         b.append("<tr>");
         b.append("<td nowrap  class='x_list_header_td' style=\"font-weight:bold;border-top:0px;border-left:0px;\">项目名称</td>");
         b.append("<td nowrap  class='x_list_header_td' style=\"font-weight:bold;border-top:0px;\">顺序号</td>");
         b.append("<td nowrap  class='x_list_header_td' style=\"font-weight:bold;border-top:0px;\">状态</td>");
         b.append("<td nowrap  class='x_list_header_td' style=\"font-weight:bold;border-top:0px;\">操作</td>");
     
  
         b.append("</tr>");
     
         String align="text-align:left";
         int cols=5;
         // The flat result is read in strides of five, so 10 values give 2 rows, and the second
         // row's name sits at arr[1*5+1] = arr[6].
         for(int i=0;i<arr.length/cols;i++) {
        b.append("<tr>");
        b.append("<td  width=\"65%\" nowrap class=\"x_list_row_td\"  style=\"border-left:0px;" + align + "\"> " + html(arr[i * cols + 1]) + "  </td>");
        b.append("<td  width=\"10%\" nowrap class=\"x_list_row_td\"  style=\"" + align + "\"> " + html(arr[i * cols + 2]) + "  </td>");
        // A zt of "1" shows as enabled. Any other value shows as disabled.
        b.append("<td  width=\"10%\" nowrap class=\"x_list_row_td\"  style=\"text-align:center;" + align + "\"> " + (arr[i * cols + 3].equals("1")?"已启用":"已禁用") + "  </td>");
        // Each row gets edit, delete and toggle links carrying ywlx and id. The toggle label and
        // its confirm text name the opposite of the current state, for example disable when zt is
        // "1".
        b.append("<td  width=\"15%\" nowrap class=\"x_list_row_td\"  style=\"" + align + "\">" +
                " <a href='popwindow_xm_edit.jsp?type=edit&ywlx="+html(arr[i * cols + 4])+"&id="+html(arr[i * cols ])+"'>修改</a>" +
                "&nbsp;&nbsp;<a href='popwindow_xm.jsp?type=del&ywlx="+html(arr[i * cols + 4])+"&id="+html(arr[i * cols ])+"' onclick=\"if(!confirm('确定删除 [ "+jsInAttr(arr[i * cols + 1])+" ] 吗？')) return false;\">删除</a>" +
                "&nbsp;&nbsp;<a href='popwindow_xm.jsp?type=zt&ywlx="+html(arr[i * cols + 4])+"&id="+html(arr[i * cols ])+"' onclick=\"if(!confirm('确定"+(arr[i * cols + 3].equals("1")?"禁用":"启用")+" [ "+jsInAttr(arr[i * cols + 1])+" ] 吗？')) return false;\">"+(arr[i * cols + 3].equals("1")?"禁用":"启用")+"</a>  </td>");
         b.append("</tr>");
         }
  
         b.append("</table>");
         return  b.toString();   	
    }

	public static String deleteProject(HttpServletRequest request)
	{
		String message="";
		String id=request.getParameter("id");

		 // A blank id returns error code 10992 before any query runs.
		 if(Util.isBlankString(id))
		 {
			 return "未执行删除,请查明原因!错误代码:10992";
		 }
		String[] arr;
		// An id that occurs in the text 1001,0001,0002 is treated as built in. Only its name is
		// read, to build a refusal message, and nothing is deleted.
		if(("1001,0001,0002").indexOf(id)>=0)
		{
			arr = SqlExecutor.query("select mc from sz_xm where id='" + sqlValue(id) + "'");
			message="["+arr[0]+"]为系统内置项目，不能删除!";
		}else
		{
			UpdateExecutor.executeUpdate("delete from sz_xm where id='" + sqlValue(id) + "'");
			message="删除成功!";
		}
		return message;
	}
	/**
	 * Handles type zt (toggle enabled state) and type edit (rename and reorder). These are two
	 * separate ifs, but one type value can match only one of them. Any other type returns an empty
	 * message.
	 */
	public static String updateProject(HttpServletRequest request)
	{
		String message="";

		String id=request.getParameter("id");
		String type=request.getParameter("type");

		 if(Util.isBlankString(id))
		 {
			 return "未执行相关操作,请查明原因!错误代码:10994";
		 }
		String[] arr;
		 
		 if(!Util.isBlankString(type)&&type.equalsIgnoreCase("zt"))
		 {
			 arr = SqlExecutor.query("select mc,zt from sz_xm where id='" + sqlValue(id) + "'");

			 if(("1001,0001,0002").indexOf(id)>=0)
				 message="["+arr[0]+"]为系统内置项目，不能禁用!";
			 else {
				 // Toggles the state: zt "1" becomes "0", and any other stored value becomes "1".
				 String val = "1";
				 if (arr[1].equals("1"))
					 val = "0";

				 UpdateExecutor.executeUpdate("update sz_xm set zt='" + val + "' where id='" + sqlValue(id) + "'");
				 message="项目已" + (val.equals("1") ? "启用" : "禁用") + "!";
			 }
		 }
		 if(!Util.isBlankString(type)&&type.equalsIgnoreCase("edit"))
		 {
			 arr = SqlExecutor.query("select mc,zt from sz_xm where id='" + sqlValue(id) + "'");
			 String mc = request.getParameter("mc");
			 String sx = request.getParameter("sx");

			 // Three updates go in one batch, separated by spaces. The project row is changed
			 // first, then the copies of its name in sz_lsz and sz_szd, matched through szxmid, so
			 // the stored names stay in step with the project.
			 String sql = "update sz_xm set mc='" + sqlValue(mc) + "',sx='" + sqlValue(sx) + "' where id='" + sqlValue(id) + "'";
			 sql += " update sz_lsz set szxm='"+sqlValue(mc)+"' where szxmid='"+sqlValue(id)+"'";
			 UpdateExecutor.executeUpdate(sql+" update sz_szd set szxm='"+sqlValue(mc)+"' where szxmid='"+sqlValue(id)+"'");
			 message="项目已修改!";
		 }

		return message;
	}
    public static String addProject(HttpServletRequest request)
    {
        String message="";

        String ywlx=request.getParameter("ywlx");
        String mc=request.getParameter("mc");
        String sx=request.getParameter("sx");

        // The new id comes from Util.getSequence. New projects are inserted with zt '1', so they
        // start enabled.
        UpdateExecutor.executeUpdate("insert into sz_xm(id,ywlx,mc,zt,sx) values('" + Util.getSequence() +"',"+
                        "'"+sqlValue(ywlx)+"','"+sqlValue(mc)+"','1','"+sqlValue(sx)+"')");

        message="新项目添加成功!";

        return message;
    }

	public static String[] getProject(HttpServletRequest request)
	{
		String id=request.getParameter("id");
		// Returns the four values id, mc, sx and ywlx of the project named by the id parameter.
		return SqlExecutor.query("select id,mc,sx,ywlx from sz_xm where id='"+sqlValue(id)+"' ");
	}
    public static String[] getNextSortOrder(HttpServletRequest request)
    {
        String ywlx=request.getParameter("ywlx");
        // Returns one value: the highest sx within the ywlx plus 10. Rows with sx 9999 are
        // ignored, so they do not push the next number up.
        return SqlExecutor.query("select max(sx)+10 from sz_xm where ywlx='"+sqlValue(ywlx)+"'  and sx<>'9999'");
    }

    public static String buildProjectOptions(HttpServletRequest request, String ywlx, String selValue) {

        // Lists only enabled projects (zt '1') and leaves out id 0001. Results come in id/mc
        // pairs, read with a stride of two.
        String arr[] = SqlExecutor.query("select id,mc from sz_xm where ywlx='"+sqlValue(ywlx)+"' and zt='1' and id not in('0001') order by sx asc ");
        StringBuffer b = new StringBuffer();
        b.append("<option value=''>请选择</option>\r\n");
        for (int i = 0; i < arr.length; i = i + 2) {
            // The text returned by Util.getSelected(arr[i], selValue) is placed inside each option
            // tag, so the option matching selValue can be marked.
            b.append("<option value='" + html(arr[i]) +
                    "' " + Util.getSelected(arr[i], selValue) + ">" + html(arr[i + 1]) + "</option>\r\n");
        }
        return b.toString();
    }

    /**
     * Income (sr) and expense (zc) each appear as a selectable heading, followed by their enabled
     * items indented by four non-breaking spaces.
     */
    public static String buildIncomeExpenseOptions(HttpServletRequest request, String selValue) {

        String arr[] = SqlExecutor.query("select id,mc from sz_xm where ywlx='sr' and zt='1'  order by sx asc ");
        String arr2[] = SqlExecutor.query("select id,mc from sz_xm where ywlx='zc' and zt='1'  order by sx asc ");
        StringBuffer b = new StringBuffer();
        b.append("<option value=''>全部收支项目</option>\r\n");
        b.append("<option value='sr' " + Util.getSelected("sr", selValue) + ">收入</option>\r\n");

        for (int i = 0; i < arr.length; i = i + 2) {
            b.append("<option value='" + html(arr[i]) +
                    "' " + Util.getSelected(arr[i], selValue) + ">&nbsp;&nbsp;&nbsp;&nbsp;" + html(arr[i + 1]) + "</option>\r\n");
        }
        b.append("<option value='zc' " + Util.getSelected("zc", selValue) + ">支出</option>\r\n");

        for (int i = 0; i < arr2.length; i = i + 2) {
            b.append("<option value='" + html(arr2[i]) +
                    "' " + Util.getSelected(arr2[i], selValue) + ">&nbsp;&nbsp;&nbsp;&nbsp;" + html(arr2[i + 1]) + "</option>\r\n");
        }
        return b.toString();
    }

	public static String buildCategoryOptions(HttpServletRequest request) {

        StringBuffer b = new StringBuffer();
        String ywlx = request.getParameter("ywlx");
        String br = "\r\n";
        // The selection comes from the request's ywlx parameter, not from an argument. The
        // empty-valued option is compared with it in the same way as the others.
        b.append("<option value='' " + Util.getSelected("", ywlx) + ">全部收支类别</option>");
        b.append(br);
        b.append("<option value='cg' " + Util.getSelected("cg", ywlx) + ">进货单</option>");
        b.append(br);
        b.append("<option value='xs' " + Util.getSelected("xs", ywlx) + ">销售单</option>");
        b.append(br);
        b.append("<option value='sr' " + Util.getSelected("sr", ywlx) + ">收入单</option>");
        b.append(br);
        b.append("<option value='zc' " + Util.getSelected("zc", ywlx) + ">支出单</option>");
        b.append(br);

        return b.toString();
    }
	public static String buildGoodsCategoryTreeOptions(HttpServletRequest request, String selValue)
	{
		// Ordering by id puts every parent before its children, because a parent id is a prefix of
		// the child ids and sorts first.
		String arr[] = SqlExecutor.query("select id,mc from kc_hpfl where  zt='1' order by id asc ");
		StringBuffer b=new StringBuffer();
	
		for(int i=0;i<arr.length;i=i+2)
		{
			// Indent width is ((id length / 3) - 1) * 4. For example, 001 gives 0, 001002 gives 4
			// and 001002003 gives 8, passed to Util.getJSPSpace. The tvalue attribute carries the
			// plain category name.
			b.append("<option value='"+html(arr[i])+
				"' "+ Util.getSelected(arr[i], selValue) +" tvalue='"+html(arr[i+1])+"' >" +
				 Util.getJSPSpace(((arr[i].length()/3)-1)*4)+"└─ "+html(arr[i+1])+"</option>\r\n");
		}
		
		return  b.toString();  
	}

    public static String buildGoodsCategoryOptions(HttpServletRequest request, String selValue)
    {
        String arr[] = SqlExecutor.query("select id,mc from kc_hpfl where zt='1'  order by id asc ");
        StringBuffer b=new StringBuffer();
        b.append("<option value=''>全部分类</option>\r\n");
        for(int i=0;i<arr.length;i=i+2)
        {
            // Uses the same tree indent and tvalue as buildGoodsCategoryTreeOptions, after a
            // leading option with an empty value for all categories.
            b.append("<option value='"+html(arr[i])+
                    "' "+ Util.getSelected(arr[i], selValue) +" tvalue='"+html(arr[i+1])+"' >" +
                    Util.getJSPSpace(((arr[i].length()/3)-1)*4)+"└─ "+html(arr[i+1])+"</option>\r\n");

        }

        return  b.toString();
    }


	public static String buildGoodsCategoryTable(HttpServletRequest request)
	{
		String hpfl=request.getParameter("hpfl");
		String br="\r\n";
		
		 // Lists every category, enabled or not, as id/mc/zt triples read with a stride of three.
		 String arr[] = SqlExecutor.query("select id,mc,zt from kc_hpfl  order by id asc ");
		 StringBuffer b=new StringBuffer();
        b.append("<table  width=\"98%\" class='x_list'  cellpadding='0' ");
        b.append(br);
        b.append("cellspacing='0'>");
        b.append(br); 
        b.append("<tr>");
        b.append(br);
        b.append("<td nowrap  class='x_list_header_td' style=\"font-weight:bold;border-top:0px;border-left:0px;\">项目名称</td>");
        b.append(br); 
        b.append("<td nowrap  class='x_list_header_td' style=\"font-weight:bold;border-top:0px;\">状态</td>");
        b.append(br);
        b.append("<td nowrap  class='x_list_header_td' style=\"font-weight:bold;border-top:0px;\">操作</td>");
        b.append(br);
        b.append("</tr>");
     
        String align="text-align:left";
        int cols=5;
 		for(int i=0;i< arr.length; i=i+3)
		{
	        b.append("<tr>");
	        b.append(br);
	        // The name cell is indented by the same depth rule as the option lists, so the table
	        // shows the tree shape.
	        b.append("<td  width=\"65%\" nowrap class=\"x_list_row_td\"  style=\"border-left:0px;"+align+"\"> "+Util.getJSPSpace(((arr[i].length()/3)-1)*4)+"└─ "+html(arr[i+1])+"  </td>");
	        b.append(br);
	        b.append("<td  width=\"10%\" nowrap class=\"x_list_row_td\"  style=\"text-align:center;"+align+"\"> "+(arr[i+2].equals("1")?"已启用":"已禁用")+"  </td>");
		    b.append(br);
		    b.append("<td  width=\"15%\" nowrap class=\"x_list_row_td\"  style=\""+align+"\">"+
		    		" <a href=\"popwindow_hpfl_edit.jsp?type=edit&id="+html(arr[i])+"\">修改</a>" +
		    		"&nbsp;&nbsp;<a href=\"popwindow_hpfl.jsp?type=del&id="+html(arr[i])+"\" onclick=\"if(!confirm('确定删除该货品分类？(如果该分类下还有子分类则将被一起删除！)')) return false;\">删除</a>" +
		    		"&nbsp;&nbsp;<a href=\"popwindow_hpfl.jsp?type=zt&id="+html(arr[i])+"\" onclick=\"if(!confirm('确定"+(arr[i+2].equals("1")?"禁用":"启用")+" [ "+jsInAttr(arr[i+1])+" ] 吗？(如果该分类下还有子分类则将被一起"+(arr[i+2].equals("1")?"禁用":"启用")+"！)')) return false;\">"+(arr[i+2].equals("1")?"禁用":"启用")+"</a>  </td>");
		    b.append(br);
	        b.append("</tr>");
		}
        b.append(br); 
        b.append("</table>");
        b.append(br);
        
		return  b.toString();  

	}
	
	public static String deleteGoodsCategory(HttpServletRequest request) 
	{
		String message="";
		String id=request.getParameter("id");
 
		 // The like prefix removes the category together with every descendant. For example, id
		 // 001 removes 001, 001002 and 001002003.
		 UpdateExecutor.executeUpdate("delete from kc_hpfl where id like'"+sqlValue(id)+"%'");
 
			 message="删除成功!";
		
		return message;
		
	}
	public static String updateGoodsCategory(HttpServletRequest request) 
	{
		String message="";

		String id=request.getParameter("id");
		String type=request.getParameter("type");
 
		 // A blank id returns error code 10999 before any query runs.
		 if(Util.isBlankString(id))
		 {
			 return "未执行相关操作,请查明原因!错误代码:10999";
		 }
		String[] arr;
		 
		 if(!Util.isBlankString(type)&&type.equalsIgnoreCase("zt"))
		 {
			 arr = SqlExecutor.query("select mc,zt from kc_hpfl where id='" + sqlValue(id) + "'");
			
			 // New state is "0" when the row is enabled now, otherwise "1".
			 String val = "1";
			 if (arr[1].equals("1"))
				 val = "0";
			 
			 //检查，如果新id有上级id，但上级id已经被禁用，则报错！
			 
			if (id.length() > 3) {
				// Drops the last three characters to get the parent id, so 001002 gives 001. If
				// that parent has zt '0', the method returns at once and nothing is changed. This
				// check runs for both enabling and disabling.
				String id2 = id.substring(0, id.length() - 3);
				String arr2[] = SqlExecutor.query("select mc from kc_hpfl where id='" + sqlValue(id2) + "' and zt='0'");
				if (arr2 != null && arr2.length > 0)
					return "该分类的上级分类[" + arr2[0] + "]已经被禁用，请先启用上级分类!";
			}
			 // The prefix match gives every descendant the same new state as the category itself.
			 UpdateExecutor.executeUpdate("update kc_hpfl set zt='" + val + "' where id like '" + sqlValue(id) + "%'");
			 message="项目已" + (val.equals("1") ? "启用" : "禁用") + "!";
		 }
		 if(!Util.isBlankString(type)&&type.equalsIgnoreCase("edit"))
		 {
			 // The row's stored fid (arr[2]) is the old parent and is compared with the requested
			 // fid.
			 arr = SqlExecutor.query("select id,mc,fid from kc_hpfl where id='" + sqlValue(id) + "'");
			 // id2 keeps the category's current id, while id may be reassigned below when the
			 // parent changes.
			 String id2 = request.getParameter("id");
			 String mc = request.getParameter("mc");
			 String fid = request.getParameter("fid");

			 String oldfid=arr[2];	 
			 // fid xxx means top level. If the category is already top level, fid becomes empty so
			 // that it compares equal to the stored blank parent and no move happens.
			 if (fid.equalsIgnoreCase("xxx") && Util.isBlankString(oldfid)) fid = "";
			 
			 // The parent changed and the old parent was not blank, so a new id is allocated under
			 // the new parent, or at top level for xxx.
			 if (!fid.equalsIgnoreCase(oldfid)&&!Util.isBlankString(oldfid))
			 {
				 String id3="";
				 if (fid.equalsIgnoreCase("xxx")) {
					 // A new top-level id is the highest three-character id, excluding 999, plus
					 // one, padded to three digits. For example, max 004 gives 5 and then 005. No
					 // rows gives 001.
					 String arr3[] = SqlExecutor.query("select max(id) from kc_hpfl where len(id)=3 and id<>'999'");
					 if (Util.isBlankString(arr3[0]))
						 id = "001";
					 else {
						
						 String temp = (Util.intValue(arr3[0]) + 1) + "";
						 for (int j = 0; j < 3 - temp.length(); j++)
							 id3 = "0" + id3;
						 id = id3 + temp;
					 }
					 fid = "";
				 } else {
					 // only direct children of fid count when picking the next id
					 String arr3[] = SqlExecutor.query("select max(id) from kc_hpfl where id like '"+sqlValue(fid)+"%' and len(id)="+(fid.length()+3));
					 // The highest direct child is incremented as a number and left-padded back to
					 // its own length. For example, fid 001 with max child 001007 gives 1008,
					 // padded to 001008. With no child, the first id is fid followed by 001.
					 if(!Util.isBlankString(arr3[0])&&arr3[0].length()>fid.length())
					 {
						 String temp=(Util.intValue(arr3[0])+1)+"";
						 for(int j=0;j< arr3[0].length()-temp.length();j++)
							 id3="0"+id3;
						 id=id3+temp;
					 }else
						 id=fid+"001";
				 }
					
				 
			 }
			  
			 // The category was top level and now gets a parent, so it takes the next child id
			 // under fid by the same rule.
			 if (!fid.equalsIgnoreCase(oldfid)&&Util.isBlankString(oldfid))
			 {
				 String id3="";
				 String arr3[] = SqlExecutor.query("select max(id) from kc_hpfl where id like '"+sqlValue(fid)+"%' and len(id)="+(fid.length()+3));
				 if(!Util.isBlankString(arr3[0])&&arr3[0].length()>fid.length())
				 {
					 String temp=(Util.intValue(arr3[0])+1)+"";
					 for(int j=0;j< arr3[0].length()-temp.length();j++)
						 id3="0"+id3;
					 id=id3+temp;
				 }else
					 id=fid+"001";
				 
				 
			 }
			 
			 // The row is found by its old id (id2). Descendant categories and their goods first get
			 // the new id as prefix in place of the old one. Goods in kc_ch are moved to the new id and
			 // name in the same batch so they stay linked to the category.
			 String sql = "update kc_hpfl set id='" + sqlValue(id) + "'+substring(id," + (id2.length() + 1) + ",len(id)),fid='" + sqlValue(id) + "'+substring(fid," + (id2.length() + 1) + ",len(fid)) where id like '" + sqlValue(id2) + "%' and id<>'" + sqlValue(id2) + "'";
			 sql += " update kc_ch set hpfl_id='" + sqlValue(id) + "'+substring(hpfl_id," + (id2.length() + 1) + ",len(hpfl_id)) where hpfl_id like '" + sqlValue(id2) + "%' and hpfl_id<>'" + sqlValue(id2) + "'";
			 // The category row itself gets its new name, id and parent. When the parent did not
			 // change, id still equals id2, so the prefix rewrites above leave descendants as they
			 // are and only the name changes. For direct children, the fid rewrite yields exactly
			 // the new id.
			 sql += " update kc_hpfl set mc='" + sqlValue(mc) + "',id='" + sqlValue(id) + "',fid='" + sqlValue(fid) + "' where id='" + sqlValue(id2) + "'";
			 // Goods pointing at the category itself take both the new id and the new name in the
			 // same batch.
			 UpdateExecutor.executeUpdate(sql+" update kc_ch set hpfl='"+sqlValue(mc)+"',hpfl_id='"+sqlValue(id)+"' where hpfl_id='"+sqlValue(id2)+"'");
			 message="货品分类已修改!";
		 }

		return message;
	}
	
	public static String[] getGoodsCategory(HttpServletRequest request) 
	{ 		
			String id=request.getParameter("id");
			// Returns the three values id, mc and fid of the category named by the id parameter.
			return SqlExecutor.query("select id,mc,fid from kc_hpfl where id='"+sqlValue(id)+"' ");	
	}
	
	
	public static String addGoodsCategory(HttpServletRequest request) 
	{
		String message="";

		 
		String mc=request.getParameter("mc");
		String fid=request.getParameter("fid");
		String id="";
		String id2="";
		// Allocates the id with the same rules used when an edit moves a category: xxx makes a
		// top-level id, and any other fid makes the next direct child id under that parent.
		if (fid.equalsIgnoreCase("xxx")) {
			 String arr[] = SqlExecutor.query("select max(id) from kc_hpfl where len(id)=3 and id<>'999'");
			if (Util.isBlankString(arr[0]))
				id = "001";
			else
			{
				String temp = (Util.intValue(arr[0]) + 1) + "";
				for (int j = 0; j < 3 - temp.length(); j++)
					id2 = "0" + id2;
				id = id2 + temp;
			}

			fid = "";
		} else {
			 // only direct children of fid count when picking the next id
			 String arr[] = SqlExecutor.query("select max(id) from kc_hpfl where id like '"+sqlValue(fid)+"%' and len(id)="+(fid.length()+3));
			 if(!Util.isBlankString(arr[0])&&arr[0].length()>fid.length())
			 {
				 String temp=(Util.intValue(arr[0])+1)+"";
				 for(int j=0;j< arr[0].length()-temp.length();j++)
					 id2="0"+id2;
				 id=id2+temp;
			 }else
				 id=fid+"001";
		}
		// New categories start enabled. A top-level category is stored with an empty fid.
		UpdateExecutor.executeUpdate("insert into kc_hpfl(id,mc,zt,fid) values('" + sqlValue(id) +"','"+sqlValue(mc) + "','1','" + sqlValue(fid) + "')");

        message="货品分类添加成功!";

        return message;
	}
	 
	
	  
}
