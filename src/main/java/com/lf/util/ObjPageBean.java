/*
 * Builds paging data for list pages: the SQL LIMIT offset and size for the current page, and two
 * HTML navigation bars. Page size is rows*cols, start_page is 1-based, and sum_count must hold the
 * total row count before a bar is built. getBar1 makes real links by rewriting the request's query
 * string through setUrlParm. getBarForList instead emits calls to a page-side go_list_page
 * function and adds a page selector; both bars show page numbers in groups of ten around
 * start_page.
 */
package com.lf.util;

import javax.servlet.http.HttpServletRequest;

public class ObjPageBean{
	public String lan="";
	public int rows=20;
	public int cols=1;
	public int start_page=1;
	public int sum_count=0;
	public String [] r=null;
	public String [] rSum=null;	
	public int resultCols=1;
	
	/**
	 * Offset of the current page's first row; with rows 20, cols 1 and start_page 3 it gives 40.
	 */
	public String getLimitStart(){
		return String.valueOf(rows*cols*(start_page-1));
	}
	public String getLimitNum(){
		return String.valueOf(rows*cols);
	}	
	
	public String getBar1(HttpServletRequest request){
		// Total pages, rounded up: 45 records at 20 per page gives 3.
		int all_page=(int)Math.ceil( (double)sum_count/(double)(rows*cols));
		String qs=request.getQueryString();
		// Carries the total in every generated link so the next request can reuse it; a null query
		// string yields just sum_count=N.
		qs=setUrlParm(qs,"sum_count",String.valueOf(sum_count));		
		String cp=request.getRequestURI()+"?";		
		
		String links="";
				
		if(all_page<=1){
			return "";
		}
		
		// Zero-based group of ten pages; start_page 13 is in group 1, whose links cover pages 11
		// to 20.
		int pageGroup=(start_page-1)/10;
				
		links+="<div class='x_page_nav_div'>   ";
			
		if(start_page<=1){
			links+="<input type='hidden' name='_page_prepage_link' value=''>";
		}
		else{
			links+="<input type='hidden' name='_page_prepage_link' value='"+escapeAttr(cp+setUrlParm(qs,"start_page",String.valueOf(start_page-1)))+"'>";
		}
		
		if(start_page>=all_page){
			links+="<input type='hidden' name='_page_nextpage_link' value=''>";
		}
		else{
			links+="<input type='hidden' name='_page_nextpage_link' value='"+escapeAttr(cp+setUrlParm(qs,"start_page",String.valueOf(start_page+1)))+"'>";
		}	 		 			
		
		// The first-page and << links appear only from group 1 on; << jumps to the last page of
		// the previous group, so from page 13 it targets page 10.
		if(start_page<=10){
			links+="首页 &lt;&lt; ";
		}
		else{
			links+="<a href='"+escapeAttr(cp+setUrlParm(qs,"start_page","1"))+"' class='x_page_nav_link'>首页</a>";
			links+="  <a href='"+escapeAttr(cp+setUrlParm(qs,"start_page",String.valueOf(pageGroup*10)))+"' class='x_page_nav_link'>&lt;&lt;</a>";
		}
		
		for(int g=pageGroup*10+1;g<=pageGroup*10+10;g++){
			if(g>all_page) break;//no more page
			if(g==start_page){
				links+="&nbsp;&nbsp;<strong>"+ String.valueOf(g)+"</strong> ";
			}
			else{
				links+="&nbsp;&nbsp;<a href='"+escapeAttr(cp+setUrlParm(qs,"start_page",String.valueOf(g)))+"' class='x_page_nav_link'>"+ String.valueOf(g)+"</a> ";
			}
		}//end for g.
		// >> targets the first page of the next group (page 21 from group 1); when the current
		// group already reaches the last page, both are plain text.
		if(pageGroup*10+10>=all_page){
			links+="&gt;&gt;  尾页 ";
		}
		else{
			links+="<a href='"+escapeAttr(cp+setUrlParm(qs,"start_page",String.valueOf(pageGroup*10+11)))+"' class='x_page_nav_link'>&gt;&gt;</a>";
			links+=" <a href='"+escapeAttr(cp+setUrlParm(qs,"start_page",String.valueOf(all_page)))+"' class='x_page_nav_link'>尾页</a>  ";
		}			
		links+="&nbsp;&nbsp;&nbsp;&nbsp;第 "+String.valueOf(start_page)+" 页/共 "+String.valueOf(all_page)+" 页";
		links+="</div>";
		
		return links;
	}
	/**
	 * Uses the same page count and groups as getBar1, but each link passes the total and the
	 * target page to go_list_page instead of holding a URL.
	 */
	public String getBarForList(){
		int all_page=(int)Math.ceil( (double)sum_count/(double)(rows*cols));
			
		String links="";
				
		if(all_page<=1){
			return "";
		}
									
		int pageGroup=(start_page-1)/10;
				
		links+="<div class='x_page_nav_div'>   ";
			
		if(start_page<=10){
			links+="首页 &lt;&lt; ";
		}
		else{
			links+="<a href='#' onclick=\"go_list_page('"+String.valueOf(sum_count)+"','1')\"  class='x_page_nav_link'>首页</a>";
			links+="  <a href='#' onclick=\"go_list_page('"+String.valueOf(sum_count)+"','"+String.valueOf(pageGroup*10)+"')\" class='x_page_nav_link'>&lt;&lt;</a>";
		}
		
		for(int g=pageGroup*10+1;g<=pageGroup*10+10;g++){
			if(g>all_page) break;//no more page
			if(g==start_page){
				links+="&nbsp;&nbsp;<strong>"+ String.valueOf(g)+"</strong> ";
			}
			else{
				links+="&nbsp;&nbsp;<a href='#' onclick=\"go_list_page('"+String.valueOf(sum_count)+"','"+String.valueOf(g)+"')\"  class='x_page_nav_link'>"+ String.valueOf(g)+"</a> ";
			}
		}//end for g.
		if(pageGroup*10+10>=all_page){
			links+="&gt;&gt;  尾页 ";
		}
		else{
			links+="<a href='#' onclick=\"go_list_page('"+String.valueOf(sum_count)+"','"+String.valueOf(pageGroup*10+11)+"')\"  class='x_page_nav_link'>&gt;&gt;</a>";
			links+=" <a href='#' onclick=\"go_list_page('"+String.valueOf(sum_count)+"','"+String.valueOf(all_page)+"')\"  class='x_page_nav_link'>尾页</a>  ";
		}			
		
		/**************select*****************/
		links+="<select name='listPage' onchange=\"go_list_page('"+String.valueOf(sum_count)+"',this.options[this.selectedIndex].value)\" >\r\n";
		if(all_page<=50){
			for(int m=1;m<=all_page;m++){
				links+="<option value='"+String.valueOf(m)+"' "+(( m==start_page?"selected":""))+">第 "+String.valueOf(m)+" 页</option>";
			}
		}
		else{
			// Over 50 pages the selector lists a window round start_page. Up to page 25 it shows 1
			// to start_page+24, at most 49, which stays below all_page and so needs no upper
			// bound; later it shows start_page-25 to start_page+25, cut at all_page, so page 40 of
			// 60 gives 15 to 60.
			if(start_page<=25){
				for(int m=1;m<=start_page+24;m++){
					links+="<option value='"+String.valueOf(m)+"' "+(( m==start_page?"selected":""))+">第 "+String.valueOf(m)+" 页</option>";
				}
			}
			else{
				for(int m=start_page-25;m<=start_page+25&&m<=all_page;m++){
					links+="<option value='"+String.valueOf(m)+"' "+(( m==start_page?"selected":""))+">第 "+String.valueOf(m)+" 页</option>";
				}
			}
		}
		
		links+="</select>\r\n";
		/*************select end***************/
		links+="&nbsp;&nbsp;&nbsp;&nbsp;第 "+String.valueOf(start_page)+" 页/共 "+String.valueOf(all_page)+" 页";
		links+="</div>";
		
		return links;
	}
	
	/**
	 * Replaces the five HTML-special characters with entities so a URL built from the request
	 * query fits inside a single-quoted attribute.
	 */
	private static String escapeAttr(String s){
		StringBuilder sb=new StringBuilder(s.length()+16);
		for(int i=0;i<s.length();i++){
			char c=s.charAt(i);
			switch(c){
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
	
	//设置查询串中的参数值，并去掉userSelectOrder参数
	public static String setUrlParm(String url_str,String argu_name,String argu_value){
		
	    int     p;
	    if (url_str==null ||url_str.length()==0){
	    	return argu_name+"="+argu_value;
	    } 
	    //如果参数不存在
	    if ((p=url_str.indexOf(argu_name+"="))<0){
	        //连接参数
	        url_str=url_str+"&"+argu_name+"="+argu_value;
	    }
	    else{
	        // The old value ends at the next & after the name, or at the end of the string;
	        // a=1&start_page=2&b=3 with value 5 becomes a=1&start_page=5&b=3.
	        p=url_str.indexOf("&",p);
	        if(p<0){
	            url_str=	url_str.substring(0,url_str.indexOf(argu_name+"="))+argu_name+"="+argu_value;
	        }
	        else{
	            url_str=	url_str.substring(0,url_str.indexOf(argu_name+"="))+argu_name+"="+argu_value+url_str.substring(p);
	        }    
	    }
	    
	    //删除这个参数
	    p=url_str.indexOf("userSelectOrder=");
	    // The userSelectOrder text is cut from its name up to, but not including, the next &, or
	    // to the end when it comes last.
	    if(p>=0){
	        int p2=url_str.indexOf("&",p);
	        if(p2>=0){
	            url_str=url_str.substring(0,p)+url_str.substring(p2);
	        }
	        else{
	            url_str=url_str.substring(0,p);
	        }
	    }
	    return url_str;    
	}//end setUrlParam
}
