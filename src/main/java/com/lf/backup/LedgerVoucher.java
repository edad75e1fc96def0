/*
 * Lists, saves, deletes and reads vouchers kept in sz_szd, each with a matching ledger row in
 * sz_lsz and, for named counterparts, detail rows in xs_kh_mxz or cg_gys_mxz. queryPage filters
 * and pages the ledger and separately totals its sr and zc columns. addVoucher and updateVoucher
 * copy the request into the shared static fields array via loadFields, then saveVoucher reads that
 * array, finds or creates the counterpart, and sends every delete and insert as one SQL string to
 * UpdateExecutor. deleteVoucher removes a voucher's rows by id, and getVoucher returns one header
 * row in the same slot order as fields.
 */
package com.lf.backup;

import com.lf.db.SqlExecutor;
import com.lf.db.UpdateExecutor;
import com.lf.util.ObjPageBean;
import com.lf.util.Util;
import lombok.SneakyThrows;

import javax.servlet.http.HttpServletRequest;

public class LedgerVoucher {
  	/**
  	 * Twenty request values in fixed slots, from id at 0 to xgsj at 19, each passed through
  	 * Util.checkForSql; static, so every call shares it, and saveVoucher reads whatever loadFields
  	 * wrote last.
  	 */
  	private static String fields[] = new String[20];
  	
    /**
     * Builds the row query and the totals query in parallel with the same filters, so rSum always
     * covers exactly the rows being paged; only the row query gets an order by.
     */
    public static ObjPageBean queryPage(HttpServletRequest request,String rows) {
    	ObjPageBean objPageBean= new  ObjPageBean();
    	objPageBean.rows = Util.intValue(rows);
    	// Only presence is checked, so even an empty allpage value switches to one effectively
    	// unlimited page.
    	if (request.getParameter("allpage")!=null)  objPageBean.rows = 999999999;
        objPageBean.cols = 1;
        // Integer.valueOf throws NumberFormatException when start_page or sum_count is present but
        // not numeric.
        objPageBean.start_page = (request.getParameter("start_page")==null ? 1:Integer.valueOf(request.getParameter("start_page")).intValue());
        objPageBean.sum_count = (request.getParameter("sum_count")==null ? -1:Integer.valueOf(request.getParameter("sum_count")).intValue());
		StringBuffer sql = new  StringBuffer();
		StringBuffer rSql = new StringBuffer();
		objPageBean.resultCols = 16;
		// The 1=1 lets every filter below start with " and "; sx is in the select list, which
		// DISTINCT needs for the later order by sx.
		sql.append(" select distinct top 999999  id,ywlx,rq,dh,dj_id,wldwid,wldw,szxmid,szxm,sr,zc,ye,kdrid,kdr,sx from sz_lsz where 1=1 ");
		rSql.append("select sum(sr),sum(zc) from sz_lsz where 1=1 ");
		
		String keywords = Util.checkForSql(request.getParameter("keywords"));
		if (!Util.isBlankString(keywords)) keywords=keywords.trim();
		// Each of the four fixed keyword strings maps to one ywlx code; any other keyword becomes
		// a substring match on dh, wldw, szxm, kdr and wldwzjm, so keyword abc adds dh like
		// '%abc%' or ... for each column.
		if (!Util.isBlankString(keywords)) {
			if (keywords.trim().equalsIgnoreCase("销售单")) {
				sql.append(" and ywlx = 'xs' ");
				rSql.append(" and ywlx = 'xs' ");
			}
			else if (keywords.trim().equalsIgnoreCase("进货单")) {
				sql.append(" and ywlx = 'cg' ");
				rSql.append(" and ywlx = 'cg' ");
			}
			else if (keywords.trim().equalsIgnoreCase("支出单")) {
				sql.append(" and ywlx = 'zc' ");
				rSql.append(" and ywlx = 'zc' ");
			}
			else if (keywords.trim().equalsIgnoreCase("收入单")) {
				sql.append(" and ywlx = 'sr' ");
				rSql.append(" and ywlx = 'sr' ");
			}
			else {
				sql.append(" and (dh like '%"+  keywords +"%' ");
				sql.append(" or wldw like '%"+  keywords +"%' ");
				sql.append(" or szxm like '%"+  keywords +"%' ");
				sql.append(" or kdr like '%"+  keywords +"%'  or wldwzjm like '%"+  keywords +"%')");
				rSql.append(" and (dh like '%"+  keywords +"%' ");
				rSql.append(" or wldw like '%"+  keywords +"%' ");
				rSql.append(" or szxm like '%"+  keywords +"%' ");
				rSql.append(" or kdr like '%"+  keywords +"%'  or wldwzjm like '%"+  keywords +"%')");
			}
		}    
		
		String arg = Util.checkForSql(request.getParameter("szxmid"));
		// The values sr and zc each select two ywlx codes, and any other value must equal szxmid
		// exactly; this is ANDed with the ywlx filter below, so szxmid=sr with ywlx=cg matches
		// nothing.
		if (!Util.isBlankString(arg)) {
			if (arg.equals("sr")) {  //选择的是收入单，查询收款或收入单
				sql.append(" and (ywlx='xs' or ywlx='sr') ");
				rSql.append(" and (ywlx='xs' or ywlx='sr') ");
			}
			else if (arg.equals("zc")) {//选择的是支出单，查询付款或支出单
				sql.append(" and (ywlx='cg' or ywlx='zc') ");
				rSql.append(" and (ywlx='cg' or ywlx='zc') ");
			}else {
				sql.append(" and szxmid = '"+ arg  +"' ");
				rSql.append(" and szxmid = '"+ arg  +"' ");
			}
		}
		
		arg = Util.checkForSql(request.getParameter("ywlx"));
		if (!Util.isBlankString(arg)) {
			sql.append(" and ywlx = '"+ arg  +"' ");
			rSql.append(" and ywlx = '"+ arg  +"' ");
		}
		arg = Util.checkForSql(request.getParameter("rq1"));
		// Both rq bounds are inclusive, and either may be given alone.
		if (!Util.isBlankString(arg)) {
			sql.append(" and rq>='"+ arg  +"' ");
			rSql.append(" and rq>='"+ arg  +"' ");
		}
		arg = Util.checkForSql(request.getParameter("rq2"));
		if (!Util.isBlankString(arg)) {
			sql.append(" and rq<='"+ arg  +"' ");
			rSql.append(" and rq<='"+ arg  +"' ");
		}
		arg = request.getParameter("order_rq");
		// Any value other than asc, in any case, including a missing one, sorts descending; sx is
		// rq text followed by the ledger row id, so rows order by date first.
		if (arg==null || !arg.equalsIgnoreCase("asc")) sql.append(" order by sx desc ");
		else sql.append(" order by sx asc ");
		
		String[][] resultPage = null;
		// first row holds the total count, second row the page data
		String[][] queryResult = SqlExecutor.queryPage(sql.toString() , objPageBean.start_page, objPageBean.rows);
		objPageBean.sum_count = Util.intValue(queryResult[0][0]);
		objPageBean.r = queryResult[1];
		// rSum is the single row of sr and zc sums for the filtered set.
		objPageBean.rSum =  SqlExecutor.query(rSql.toString());
		return objPageBean;
	}	
    
    /**
     * The new id is "sz" plus Util.getSequence(); being static synchronized, add and update calls
     * run one at a time, each filling fields and then saving.
     */
    public static synchronized String addVoucher(HttpServletRequest request) {
       	loadFields(request);
    	return saveVoucher(request ,"sz"+ Util.getSequence());  	
    }	
     	
    @SneakyThrows
    public static synchronized String updateVoucher(HttpServletRequest request) {
            loadFields(request);
            String id = Util.checkForSql(request.getParameter("id"));
            if (Util.isBlankString(id)) throw new Exception("传入参数错误！");
        	return saveVoucher(request, id);
   	}
    
    public static void loadFields(HttpServletRequest request) {
       	fields[0] = request.getParameter("id");
        fields[1] = request.getParameter("ywlx");      
        fields[2] = request.getParameter("rq");      
        fields[3] = request.getParameter("dh");  
        fields[4] = request.getParameter("wldwid");  
        fields[5] = request.getParameter("wldw");  
        fields[6] = request.getParameter("lxr");  
        fields[7] = request.getParameter("lxdh");  
        fields[8] = request.getParameter("yb");   
        fields[9] = request.getParameter("dz");     
        fields[10] = request.getParameter("szxmid");  
        fields[11] = request.getParameter("szxm");    
        fields[12] = request.getParameter("je");      
        fields[13] = request.getParameter("bz");     
        fields[14] = request.getParameter("lrrid");   
        fields[15] = request.getParameter("lrr");     
        fields[16] = request.getParameter("lrsj");    
        fields[17] = request.getParameter("xgrid");   
        fields[18] = request.getParameter("xgr");     
        fields[19] = request.getParameter("xgsj");    
      
		// Sanitizing happens once here, after all slots are filled, so every later use of fields
		// gets the checked value.
		for (int i=0; i<fields.length; i++)	fields[i] = Util.checkForSql(fields[i]);		
    }
    
    @SneakyThrows
 	private static String saveVoucher(HttpServletRequest request, String id) {	
 		// Reloads fields from the same request, so the array matches this request when the SQL is
 		// built.
 		loadFields(request);
 		StringBuffer sql = new StringBuffer();
 		String xsid="";
 		String zjm="";
 		String ywlx = fields[1];
 		String wltype = "";
 		// The counterpart is looked up by name (fields[5]); if it is blank, xsid, zjm and wltype
 		// stay empty, so no detail row is written later.
 		if (!Util.isBlankString(fields[5])) {
 			String[] row = SqlExecutor.query("select id,zjm,wltype from wldw where mc='"+ fields[5] +"'");
 			// Unknown name: ywlx sr creates a customer, any other ywlx creates a supplier, each
 			// with a new sequence id.
 			if ( row == null || row.length == 0) {
 				if (ywlx.equals("sr")) {
 					wltype = "kh";   // 是客户，需要插入到客户表中
 					xsid = "kh"+ Util.getSequence();  //客户id
 			     	sql.append(" insert into xs_kh (id,khmc,lxr,lxdh,yb,dz,dzyj,bz,csqk,dqqk,lrrid,lrr,lrsj,xgrid,xgr,xgsj ,zt, khzjm) values(");
 				    sql.append("'"+xsid+"',");
 				    sql.append("'"+ fields[5] +"',");
 				    sql.append("'"+ fields[6] +"',");
 				    sql.append("'"+ fields[7] +"',");
 				    sql.append("'"+ fields[8] +"',");
 				    sql.append("'"+ fields[9] +"',");
 				    sql.append("'',");
 				    sql.append("'"+ fields[13] +"',");
 				    sql.append("'0',");
 				    sql.append("'0',");
 				    sql.append("'"+ fields[14] +"',");
 				    sql.append("'"+ fields[15] +"',");
 				    sql.append("'"+ Util.getDateTime()  +"',");
 				    sql.append("'',");
 				    sql.append("'',");
 				    sql.append("'',");
 				    sql.append("'1',");
 				    // zjm comes from name, contact and address joined by commas, and is reused as
 				    // wldwzjm in sz_szd and sz_lsz.
 				    zjm = Util.getZjm(fields[5] +"," + fields[6] + "," + fields[9] +",");
 				    sql.append("'"+ zjm +"') ");
 			
 				    // A new customer gets an opening qc detail row with zero amounts, except under
 				    // the fixed retail name, which also never gets receipt rows below.
 				    if (!fields[5].equalsIgnoreCase("零售客户")) {
 		 	 		    //qc:期初,sr:收入,xs:销售,sk:收款,ye:余额
 				    	String mxid = "khmx"+ Util.getSequence();
 		 	 		    sql.append(" insert into xs_kh_mxz(id,kh_id,ywlx,rq,dh,dj_id,kdr,ysk,sk,ye,sx) values (");
 		 			    sql.append("'"+ mxid +"',");
 		 			    sql.append("'"+ xsid +"',");
 		 			    sql.append("'qc',");
 		 			    sql.append("'',");
 		 			    sql.append("'',");
 		 			    sql.append("'',");
 		 			    sql.append("'',");
 		 		        sql.append("'0',");
 		 			    sql.append("'0',");
 		 			    sql.append("'0',");
 		 			    sql.append("'00000000') ");
 				    }
 				}
 				else {
 					wltype = "gys";   // 是供应商，需要插入到供应商表中
 					xsid = "gys"+ Util.getSequence();  //供应商id
 			     	sql.append(" insert into cg_gys (id,gysmc,lxr,lxdh,yb,dz,dzyj,bz,csqk,dqqk,lrrid,lrr,lrsj,xgrid,xgr,xgsj ,zt, gyszjm) values(");
 				    sql.append("'"+xsid+"',");
 				    sql.append("'"+ fields[5] +"',");
 				    sql.append("'"+ fields[6] +"',");
 				    sql.append("'"+ fields[7] +"',");
 				    sql.append("'"+ fields[8] +"',");
 				    sql.append("'"+ fields[9] +"',");
 				    sql.append("'',");
 				    sql.append("'"+ fields[13] +"',");
 				    sql.append("'0',");
 				    sql.append("'0',");
 				    sql.append("'"+ fields[14] +"',");
 				    sql.append("'"+ fields[15] +"',");
 				    sql.append("'"+ Util.getDateTime()  +"',");
 				    sql.append("'',");
 				    sql.append("'',");
 				    sql.append("'',");
 				    sql.append("'1',");
 				    zjm = Util.getZjm(fields[5] +"," + fields[6] + "," + fields[9] +",");
 				    sql.append("'"+ zjm +"') ");
 			
 				    // Same opening qc row for a new supplier, skipped for the fixed
 				    // unnamed-supplier name.
 				    if (!fields[5].equalsIgnoreCase("不记名供应商")) {
 		 	 		    //qc:期初,cg:采购,zf:付款,ye:余额
 				    	String mxid = "gysmx"+ Util.getSequence();
 		 	 		    sql.append(" insert into cg_gys_mxz(id,gys_id,ywlx,rq,dh,dj_id,kdr,yfk,fk,ye,sx) values (");
 		 			    sql.append("'"+ mxid +"',");
 		 			    sql.append("'"+ xsid +"',");
 		 			    sql.append("'qc',");
 		 			    sql.append("'',");
 		 			    sql.append("'',");
 		 			    sql.append("'',");
 		 			    sql.append("'',");
 		 		        sql.append("'0',");
 		 			    sql.append("'0',");
 		 			    sql.append("'0',");
 		 			    sql.append("'00000000') ");
 				    }
 				}
 		  } else {
 			    xsid = row[0];
 			    zjm = row[1];
 			    wltype = row[2];  // kh gys
 		  }
 	 } 		
 		 	   		   		
 		// The old header is read by id; its dh is kept only when the submitted rq equals the
 		// stored rq, so moving a voucher to another date gives it a new number for that date.
 		String[] old = SqlExecutor.queryParams("select dh,rq from sz_szd where id=?", new String[][] { { "String", id } });
 		String dh = (old != null && old.length >= 2 && fields[2].equals(old[1])) ? old[0] : nextDocNo(fields[2]);
 		// For an existing id, the four delete statements go first in the batch, so the inserts
 		// below replace the old header, ledger and detail rows instead of duplicating them.
 		if (old != null && old.length > 0) sql.append(relatedDeleteSql(id));
 		sql.append(" insert into sz_szd(id,ywlx,rq,dh,wldwid,wldw,lxr,lxdh,yb,dz,szxmid,szxm,je,bz,lrrid,lrr,lrsj,xgrid,xgr,xgsj,wldwzjm) values (");
		sql.append("'"+ id +"',");
	    sql.append("'"+ fields[1] +"',");
	    sql.append("'"+ fields[2] +"',");
	    sql.append("'"+ dh +"',");
	    sql.append("'"+ xsid +"',");
	    sql.append("'"+ fields[5] +"',");
	    sql.append("'"+ fields[6] +"',");
	    sql.append("'"+ fields[7] +"',");
	    sql.append("'"+ fields[8] +"',");
	    sql.append("'"+ fields[9] +"',");
	    sql.append("'"+ fields[10] +"',");
	    sql.append("'"+ fields[11] +"',");
	    // The amount is rewritten through Util.doubleValue and String.valueOf, so input 3 is
	    // stored as 3.0.
	    sql.append("'"+ String.valueOf(Util.doubleValue(fields[12])) +"',");
	    sql.append("'"+ fields[13] +"',");
	    sql.append("'"+ fields[14] +"',");
	    sql.append("'"+ fields[15] +"',");
	    sql.append("'"+ Util.getDateTime()  +"',");
	    // Rows are recreated on update, so lrsj becomes the current time and the modification
	    // columns are blank.
	    sql.append("'',");     //xgrid
	    sql.append("'',");     //xgr
	    sql.append("'',");     //xgsj	 
	    sql.append("'"+ zjm +"')") ;   // wldwzjm
	    
	    String idl = "sz"+Util.getSequence();
	    // sx is rq followed by the new ledger id, which is what queryPage sorts on.
	    String sx = fields[2]+ idl;
		sql.append(" insert into sz_lsz(id,ywlx,rq,dh,dj_id,wldwid,wldw,szxmid,szxm,sr,zc,ye,kdrid,kdr,sx,wldwzjm) values (");
		sql.append("'"+ idl +"',");
		sql.append("'"+ ywlx +"',");  
	    sql.append("'"+ fields[2] +"',");  //rq
	    sql.append("'"+ dh +"',");
	    sql.append("'"+ id +"',");
	    sql.append("'"+ xsid +"',");
	    sql.append("'"+ fields[5] +"',");
	    sql.append("'"+ fields[10] +"',");
	    sql.append("'"+ fields[11] +"',");
	    // For ywlx sr the amount goes to sr with zc 0; for any other ywlx it goes to zc with sr 0;
	    // ye is written as 0 either way.
	    if (ywlx.equals("sr")) {
	    	 sql.append("'"+ String.valueOf(Util.doubleValue(fields[12])) +"',");
		     sql.append("'0',");
	    } else {
	    	sql.append("'0',");
	    	sql.append("'"+ String.valueOf(Util.doubleValue(fields[12])) +"',");
	    }
	    sql.append("'0',");
	    sql.append("'"+ fields[14] +"',");
	    sql.append("'"+ fields[15] +"',");
	    sql.append("'"+ sx +"', ");
	    sql.append("'"+ zjm +"') ");
	    
	    if (ywlx.equals("sr")) {
	      	// A customer receipt row, with the amount in sk, is added only for a non-retail
	      	// customer whose szxmid is 0001 or 0002.
	      	if (wltype.equals("kh") && !Util.isBlankString(fields[5]) && !fields[5].equalsIgnoreCase("零售客户") && (fields[10].equalsIgnoreCase("0001") || fields[10].equalsIgnoreCase("0002"))) {
	     		    //qc:期初,sr:收入,xs:销售,sk:收款,ye:余额
					String mxid = "khmx"+ Util.getSequence();
		            sx = fields[2]+ mxid;
			 	    sql.append(" insert into xs_kh_mxz(id,kh_id,ywlx,rq,dh,dj_id,kdr,ysk,sk,ye,sx) values (");
				    sql.append("'"+ mxid +"',");
				    sql.append("'"+ xsid +"',");
				    sql.append("'sr',");
				    sql.append("'"+ fields[2]+ "',");
				    sql.append("'"+ dh +"',");
				    sql.append("'"+ id +"',");
				    sql.append("'"+ fields[15] + "',");
			        sql.append("'0',");
				    sql.append("'"+ String.valueOf(Util.doubleValue(fields[12])) +"',");
				    sql.append("'0',");
				    sql.append("'"+ sx +"') ");
	      	}
		} else {
			// For any non-sr voucher, a zc row with the amount in fk is added only for a named
			// supplier whose szxmid is 1001.
			if (wltype.equals("gys") && !Util.isBlankString(fields[5]) && !fields[5].equalsIgnoreCase("不记名供应商") && fields[10].equalsIgnoreCase("1001") ) {
					String mxid = "gysmx"+ Util.getSequence();
		            sx = fields[2]+ mxid;
			 	    sql.append(" insert into cg_gys_mxz(id,gys_id,ywlx,rq,dh,dj_id,kdr,yfk,fk,ye,sx) values (");
				    sql.append("'"+ mxid +"',");
				    sql.append("'"+ xsid +"',");
				    sql.append("'zc',");
				    sql.append("'"+ fields[2]+ "',");
				    sql.append("'"+ dh +"',");
				    sql.append("'"+ id +"',");
				    sql.append("'"+ fields[15] + "',");
			        sql.append("'0',");
				    sql.append("'"+ String.valueOf(Util.doubleValue(fields[12])) +"',");
				    sql.append("'0',");
				    sql.append("'"+ sx +"') ");
	      	}
	    }
		// All statements run in one executeUpdate call, joined by spaces alone, so the database
		// must accept them as one batch.
		UpdateExecutor.executeUpdate(sql.toString());
	    return id;
	}
	
  	public static void deleteVoucher(HttpServletRequest request) {
   	    // A missing id becomes an empty string, so the deletes target rows whose id or dj_id is
   	    // empty.
   	    String id = Util.checkForSql(request.getParameter("id")==null? "": request.getParameter("id"));
   	    deleteRelated(id);
    }
 
 private static void deleteRelated(String id) {  
        UpdateExecutor.executeUpdate(relatedDeleteSql(id));
  }

 /**
  * Removes the header by id and the ledger and both detail tables by dj_id; customers or suppliers
  * created by saveVoucher remain.
  */
 private static String relatedDeleteSql(String id) {  
 	    StringBuffer sql = new StringBuffer();
 	    sql.append(" delete from sz_szd where id='"+ id +"'");
    	sql.append(" delete from sz_lsz where dj_id='"+ id +"' ");
    	sql.append(" delete from xs_kh_mxz where dj_id='"+ id +"' ");
    	sql.append(" delete from cg_gys_mxz where dj_id='"+ id +"' ");
        return sql.toString();
  }
    
 	 
 /**
  * Numbers are "SZ", the date without dashes and a four-digit serial; for a yyyy-MM-dd date that
  * prefix is 10 characters, so substring(10) is the serial: max serial 0007 gives 0008, and no
  * earlier number gives 0001.
  */
 private static String nextDocNo(String date) {
	 String sql ="select max(dh) from sz_szd where rq='"+ date +"'";
	 String[] row = SqlExecutor.query(sql);
	 if (row != null && row.length == 1 && row[0].length() > 0 ) {
  		 int serial = Util.intValue(row[0].substring(10));
  		 serial = serial + 1;
  		 String zeros = "";
  		 // Pads with 4 minus the digit count zeros, so 12 becomes 0012; from 10000 on no padding
  		 // is added and the serial grows to five digits.
  		 for (int i=0; i<4-String.valueOf(serial).length(); i++) zeros = zeros +"0";
  		 return "SZ"+ date.replaceAll("-","") + zeros + String.valueOf(serial);
	 }
  	 return "SZ"+ date.replaceAll("-","") + "0001";
  }
 
 	@SneakyThrows
 	public static String[] getVoucher(HttpServletRequest request) {
 	   		String id = Util.checkForSql(request.getParameter("id"));
 	   		if (Util.isBlankString(id)) throw new Exception("传入参数错误！");
 	   		String[] masterVoucher = SqlExecutor.query(
 	   		         " select id,ywlx,rq,dh,wldwid,wldw,lxr,lxdh,yb,dz,szxmid,szxm,je,bz,lrrid,lrr,lrsj,xgrid,xgr,xgsj   " +
 	   		         "from sz_szd where id='"+ id +"'  "
 	   				);
 	   		if (masterVoucher == null || masterVoucher.length==0) throw new Exception("数据库中未找到对应单据！");
 	 	    return masterVoucher;
 	}	
 
}
