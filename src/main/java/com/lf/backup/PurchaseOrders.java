/*
 * Saves, deletes and lists purchase orders and keeps their suppliers in step. Each public method
 * reads an HttpServletRequest, builds SQL text by concatenation and runs it through SqlExecutor or
 * UpdateExecutor. Saving an order goes through readParams, which fills the two static arrays, and
 * then insertOrder, which appends every insert, update and delete for the order, supplier,
 * payment, ledger and stock tables to one buffer sent in a single executeUpdate call. createOrder
 * and saveOrder are static synchronized, so the class lock is held from readParams through
 * insertOrder, and readParams, the only writer of the arrays, waits on that same lock. The query
 * methods fill an ObjPageBean with one page of rows plus a separate unpaged totals row, and the
 * supplier methods copy name changes into the order, ledger and payment tables.
 */
package com.lf.backup;

import com.lf.db.SqlExecutor;
import com.lf.db.UpdateExecutor;
import com.lf.util.ObjPageBean;
import com.lf.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

import lombok.SneakyThrows;

/**
 * 采购单
 * 
 */

public class PurchaseOrders
{
    /**
     * Header fields of the order being saved, indexed by position rather than name. readParams
     * fills all 23 slots from request parameters, and insertOrder reads them back by index: for
     * example, 3 is gys, 5 is cgrq, 11 is zk, 13 is bcfk, 14 and 15 are lrrid and lrr, and 22 is
     * yfhj. The array is shared by every caller, so it may only be read under the class lock right
     * after readParams has run.
     */
    static private String[] headerValues = new String[23];

    /**
     * Flattened detail lines, eight strings per line in the order id, chbm, chmc, dw, sl, dj, je,
     * bz. For example, two entered lines give 16 entries, read by insertOrder at j=0 and j=8. It
     * stays null until the first readParams call.
     */
    static private String[] detailRows = null;	

    //************************************************************************************************************
    //采购单
    //**********************************************************************************************************
	//创建一张采购单，并返回对应的ID
    public static synchronized String createOrder(HttpServletRequest request) 
    {
    	// This must run before insertOrder, which takes every value it writes from the static
    	// arrays filled here.
    	readParams(request);
    	
    	// A new order id is the sequence value prefixed with cg. insertOrder finds no stored row
    	// under it, so it queues no deletes and asks nextOrderNo for an order number.
    	return insertOrder(request, "cg"+Util.getSequence());
	}
            
	//保存已存在的采购单，并返回对应的ID
    public static synchronized String saveOrder(HttpServletRequest request) throws Exception
    {
    	readParams(request);
    	
        // Saving needs the id of the stored order being replaced. A missing or blank id ends in an
        // exception before any SQL is built.
        String orderId = request.getParameter("id");
        if (Util.isBlankString(orderId)) {
            throw new Exception("传入参数错误！");
        }
        orderId = Util.checkForSql(orderId);
        
        // insertOrder finds the stored row by this id, queues deletes of all its rows and rewrites
        // them. It keeps the old order number when the date is unchanged.
        return insertOrder(request, orderId);
	}

    /* 在数据库中创建一张采购单，并返回对应的ID (新增、保存都调用该功能)
     *
     * STEP 1: 判断供应商是否存在，如果不存在则建立
     * STEP 2: 创建本张采购单
     * STEP 3: 若采购单的`'本次付款'>0,则创建一张`sz_lsz`记录
     * STEP 4: 在`cg_gys_mxz`中创建一笔采购明细
     * STEP 5: 对`kc_ch`中的商品做如下处理：
     *          1.如果商品一个也没有,则马上创建该商品，并将`cg_cgd_sub`里传入的相应商品记录变成库存的价格数据（成本价）
     *          2.修改`kc_ch`中相应商品的进货价为`cg_cgd_sub`里传入的相应商品记录的价格（成本价）,暂且只修改该价格字段
     * STEP 6: 在`kc_ch_mxz`中为刚才采购单中的每条商品(不分新旧)创建采购一笔明细
     * STEP 7: 在`cg_cgd_sub`中创建相对应的采购单详细记录(次数依赖于采购单用户实际录入的商品条数)
     */
	@SneakyThrows
	private static String insertOrder(HttpServletRequest request, String orderId)
    {
        // Every statement below is appended to this one buffer and only sent at the end. The
        // lookups made along the way therefore see the database as it was before this order, which
        // is why products created earlier in the loop are remembered in newCh.
        StringBuffer sql = new StringBuffer("");
        
        String gysId = "";
        String gyszjm = "";
        
        //判断供应商是否存在，如果不存在则建立
        String[] result_gys = SqlExecutor.query("select id,gyszjm from cg_gys where gysmc='"+headerValues[3]+"'");
        // The supplier is matched by exact name. When none exists, its row is queued, and so is an
        // opening 'qc' ledger row with zero amounts and sx '00000000', unless the name is the
        // anonymous-supplier name.
        if(result_gys==null || result_gys.length==0)
        {
	        gysId = "gys" + Util.getSequence();
	        
	        sql.append( " insert into cg_gys (id,gysmc,lxr,lxdh,yb,dz,dzyj,bz,csqk,dqqk,lrrid,lrr,lrsj,xgrid,xgr,xgsj ,zt, gyszjm) values(" );
	        sql.append( "'"+gysId+"'," );	
	        sql.append( "'"+headerValues[3]+"'," );
	        sql.append( "'"+headerValues[6]+"'," );
	        sql.append( "'"+headerValues[7]+"'," );
	        sql.append( "'"+headerValues[8]+"'," );
	        sql.append( "'"+headerValues[9]+"'," );
	        sql.append( "'',");
	        sql.append( "'',");;
	        sql.append( "'0',");      // 初始欠款	
	        sql.append( "'0',");      // 当前欠款
	        sql.append( "'"+headerValues[14]+"'," );
	        sql.append( "'"+headerValues[15]+"'," );
	        sql.append( "'"+Util.getDateTime()+"'," );		
	        sql.append( "'',");
	        sql.append( "'',");
	        sql.append( "'',");
			sql.append( "'1',");      //zt=1 正常
	        // gyszjm is derived from name, contact and address, each followed by a comma. It is
	        // stored on the new supplier and then copied onto the order header below.
	        gyszjm = Util.getZjm(headerValues[3]+","+headerValues[6]+","+headerValues[9]+",");
	        sql.append( "'"+gyszjm+"') ");
	
			if( !headerValues[3].equalsIgnoreCase("不记名供应商") )//供应商名称为'不记名供应商'的不添加对应明细帐
			{
                String tempId = "gysmx" + Util.getSequence();
                sql.append( " insert into cg_gys_mxz(id,gys_id,ywlx,rq,dh,dj_id,kdr,yfk,fk,ye,sx) values (" );
                sql.append( "'"+tempId+"'," );
                sql.append( "'"+gysId+"'," );
                sql.append( "'qc'," );
                sql.append( "'',"); 
                sql.append( "'',"); 
                sql.append( "'',"); 
                sql.append( "'',"); 
                sql.append( "'0',"); 
                sql.append( "'0',"); 
                sql.append( "'0',");
                sql.append( "'00000000') "); 					
			}
        }
        else
        {
        	// An existing supplier keeps its stored id and gyszjm. If several rows share the name,
        	// the first two values of the flat result are used.
        	gysId = result_gys[0];
        	gyszjm = result_gys[1];
        }        
        
    	// Fetches cgdh and cgrq of an order already stored under this id, which is found only when
    	// saving an existing order.
    	String[] oldOrder = SqlExecutor.queryParams("select cgdh,cgrq from cg_cgd where id=?", new String[][] { { "String", orderId } });
    	// The stored order number is kept only when the stored cgrq equals the incoming one. For
    	// example, a saved order whose date was edited gets a fresh number from nextOrderNo for
    	// the new date, while one re-saved on the same date keeps its cgdh.
    	String sNo = (oldOrder!=null && oldOrder.length>=2 && headerValues[5].equals(oldOrder[1])) ? oldOrder[0] : nextOrderNo(headerValues[5]);  //创建的采购单自动编号
    	// The deletes are queued ahead of every insert, so the rewritten rows replace the order's
    	// earlier rows in cg_cgd, sz_lsz, cg_gys_mxz, cg_cgd_sub and kc_ch_mxz instead of being
    	// added beside them.
    	if (oldOrder!=null && oldOrder.length>0) sql.append( orderDeleteSql(orderId) );   //先删除原来的单据

        sql.append( " insert into cg_cgd(id,cglx,cgdh,cgrq,gys_id,gys,gyszjm,lxr ,lxdh,yb,dz,bz,zje,zk ,zhje,yunfei,yfhj,bcfk,wfk,lrrid,lrr,lrsj,xgrid,xgr,xgsj) values (" );
        sql.append( "'"+orderId+"'," );			//id
        sql.append( "'"+headerValues[1]+"'," );	//cglx
        sql.append( "'"+sNo+"'," );				//cgdh
        sql.append( "'"+headerValues[5]+"'," );	//cgrq
        sql.append( "'"+gysId+"'," );				//gys_id
        sql.append( "'"+headerValues[3]+"'," );	//gys
        sql.append( "'"+gyszjm+"'," );			//gyszjm
        sql.append( "'"+headerValues[6]+"'," );	//lxr
        sql.append( "'"+headerValues[7]+"'," );	//lxdh
        sql.append( "'"+headerValues[8]+"'," );	//yb
        sql.append( "'"+headerValues[9]+"'," );	//dz
        sql.append( "'"+headerValues[16]+"'," );	//bz
        sql.append( "'"+headerValues[10]+"'," );	//zje
        sql.append( "'"+headerValues[11]+"'," );	//zk
        sql.append( "'"+headerValues[12]+"'," );	//zhje
        sql.append( "'"+headerValues[21]+"'," );	//yunfei
        sql.append( "'"+headerValues[22]+"'," );	//yfhj
        sql.append( "'"+headerValues[13]+"'," );	//bcfk
        // wfk is yfhj minus bcfk, computed as doubles. For example, yfhj 500 and bcfk 200 are
        // written as 300.0.
        sql.append( "'"+String.valueOf(Util.doubleValue(headerValues[22]) - Util.doubleValue(headerValues[13]))+"'," ); //wfk
        sql.append( "'"+headerValues[14]+"'," );	//lrrid
        sql.append( "'"+headerValues[15]+"'," );	//lrr
        sql.append( "'"+Util.getDateTime()+"'," );	//lrsj
        sql.append( "'"+headerValues[17]+"'," );	//xgrid
        sql.append( "'"+headerValues[18]+"'," );	//xgr
        // xgsj is stored as the request sent it, while lrsj is set to the current time on every
        // save, so re-saving an order also moves its lrsj.
        sql.append( "'"+headerValues[20]+"')" );	//xgsj
        
        //如果'本次付款'大于零,则增加一张收支单
        if(Util.doubleValue(headerValues[13]) > 0 )
        {
	        String tempId = "sz" + Util.getSequence();
			// The local dh is the order date followed by the new row id, and it fills the sx
			// column at the end of this insert. The dh column itself receives the order number
			// sNo.
			String dh = headerValues[5] + tempId;
			String ye = "0";
	        sql.append( " insert into sz_lsz(id,ywlx,rq,dh,dj_id,wldwid,wldw,szxmid,szxm,sr,zc,ye,kdrid,kdr,sx,wldwzjm) values (" );
	        sql.append( "'"+tempId+"'," );
	        sql.append( "'cg',");
	        sql.append( "'"+headerValues[5]+"'," );		 
	        sql.append( "'"+sNo+"'," );
	        sql.append( "'"+orderId+"',");			//orderId
	        
	        sql.append( "'"+gysId+"',");
	        sql.append( "'"+headerValues[3]+"',");
	        
	        //采购支出的szxmid = 1001
	        String szxmid = "1001";
	        sql.append( "'"+szxmid+"'," );			
	        sql.append( "'进货支出'," );			
	     	
	        // Payments for an order are recorded only as expense: sr is 0, zc is bcfk and ye is 0.
	        sql.append( "'0'," );	    //sr 收入一律补为 0
	        sql.append( "'"+headerValues[13]+"'," );	    //zc
	        sql.append( "'"+ye+"'," );	    //ye
	        sql.append( "'"+headerValues[14]+"'," );	    //kdrid
	        sql.append( "'"+headerValues[15]+"'," );		//kdr
	        sql.append( "'" + dh + "', " );
	        
	        // wldwzjm is derived from the supplier name, the fixed szxm text and the entry user
	        // name, each followed by a comma.
	        String wldwzjm = Util.getZjm(headerValues[3]+","+"进货支出"+","+headerValues[15]+",");
	        sql.append( "'"+wldwzjm+"') ");		
        }
        
        String tempId2 = "gysmx" + Util.getSequence();
        // sx starts with the order date, so the ledger rows that querySupplierLedger orders by sx
        // come out in date order. Opening rows use '00000000', which sorts before any sx that
        // starts with a digit above 0.
        String sx = headerValues[5] + tempId2;
        // The payable row records yfk as the order's yfhj, fk as this payment and ye as 0. Like
        // the opening row, it is skipped for the anonymous-supplier name.
        if( !headerValues[3].equalsIgnoreCase("不记名供应商") )//供应商名称为'不记名供应商'的不添加对应明细帐
        {
			sql.append( " insert into cg_gys_mxz(id,gys_id,ywlx,rq,dh,dj_id,kdr,yfk,fk,ye,sx) values (" );
			sql.append( "'"+tempId2+"'," );
			sql.append( "'"+gysId+"'," );
		    sql.append( "'cg'," );					
			sql.append( "'"+headerValues[5]+"'," );	//应付日期
			sql.append( "'"+sNo+"'," );
			sql.append( "'"+orderId+"'," );
			sql.append( "'"+headerValues[15]+"'," );	//经办人
			sql.append( "'"+headerValues[22]+"'," );	//yfk = yfhj
			sql.append( "'"+headerValues[13]+"'," );	//fk
			sql.append( "'0',");					    //ye
			sql.append( "'"+sx+"') ");				//sx	
        }
        	  
        //（更新或添加）库存商品资料 & 商品明细账
        HashMap newCh = new HashMap();
		// Steps eight entries at a time through detailRows. A request with no named lines gives an
		// empty array, so the loop adds nothing and only the header, payment and ledger statements
		// are sent.
		for (int j=0; j < detailRows.length; j+=8)
	    {		           	
	        // The chbm from the request is kept only for a product created here. For a known
	        // product it is replaced by the stored code.
	        String chbm = detailRows[j+1];
	        String bz = "";
	        String bf = "";
	        String jhj = "0";
	        String pfj = "0";
	        String yf = "";
 	        String cskc = "0";
	            
	        // The line's unit price dj becomes the product's jhj, whether the product is new or
	        // existing.
	        jhj = detailRows[j+5];		//jhj
        
	        String chId;
	        String chzjm;
	        // Products are matched by exact chmc. A name created earlier in this same order is
	        // taken from newCh, because its insert is still only in the buffer and the query would
	        // not find it; without the map, two lines naming the same new product would queue two
	        // kc_ch rows.
	        String [] result_ch = newCh.containsKey(detailRows[j+2]) ? (String[])newCh.get(detailRows[j+2]) : SqlExecutor.query("select id,chbm,chzjm,lsj,pfj,jhj,cskc from kc_ch where chmc='"+detailRows[j+2]+"'");
		    if( result_ch==null || result_ch.length==0 )
	        {
		        // New products start with lsj, pfj and every stock figure at 0, and only jhj is
		        // taken from the line.
		        chId = "ch" + Util.getSequence();
		        
		        //先增加商品资料
		        sql.append( " insert into kc_ch (id,hpfl_id,hpfl,chbm,chmc,dw,lsj,pfj,jhj,bz,cskc ,dqkc,jcdj ,jcje,lrrid,lrr,lrsj,xgrid,xgr,xgsj,zt,chzjm ) values(" );
			    sql.append( "'"+chId+"'," );
		    	sql.append( "'',"); /* HPFL_ID */
		    	sql.append( "'',");  /* HPFL */
		    	sql.append( "'"+chbm+"'," );
		    	sql.append( "'"+detailRows[j+2]+"',");
		    	sql.append( "'"+detailRows[j+3]+"'," );
		    	sql.append( "'0',");        //新老商品处理策略不同 lsj初始化为 0
		    	sql.append( "'0',");		//新老商品处理策略不同 pfj初始化为0
		    	sql.append( "'"+jhj+"',");
		    	sql.append( "'"+detailRows[j+7]+"'," );   // 暂时增加详细资料作为BZ
		    	sql.append( "'0',");		//新老商品处理策略不同 cskc 不管原数据为多少,初始化为0
		    	sql.append( "'0',");		//新老商品处理策略不同 dqkc 不管原数据为多少,初始化为0
		    	sql.append( "'0',");		//新老商品处理策略不同 jcdj 不管原数据为多少,初始化为0
		    	sql.append( "'0',");		//新老商品处理策略不同 jcje 不管原数据为多少,初始化为0
		    	sql.append( "'"+headerValues[14]+"'," );
		    	sql.append( "'"+headerValues[15]+"'," );
		    	sql.append( "'"+Util.getDateTime()+"'," );		
		    	sql.append( "'',");
		    	sql.append( "'',");
		    	sql.append( "'',");
		    	sql.append( "'1',");		  //zt=1 正常
 		        // chzjm is derived from the product name alone.
 		        chzjm = Util.getZjm(detailRows[j+2]);
 				sql.append( "'"+chzjm+"') ");				
				
				// The cached array follows the query's column order (id, chbm, chzjm, lsj, pfj,
				// jhj, cskc), so a repeated name takes the else branch and reads it exactly like a
				// database row.
				newCh.put(detailRows[j+2], new String[]{chId, chbm, chzjm, "0", "0", jhj, cskc});
				//如果采购单是新增商品，则特别为该商品增加期初金额
                String tempId3 = "0" + Util.getSequence();  
			    // A new product also gets an opening 'qc' stock row. jcsl is cskc, which is 0 on
			    // this path, and jcje is cskc times jhj, for example 0 × 12.5 = 0.0.
			    sql.append( " insert into kc_ch_mxz(id,ch_id,ywlx,rq,dh,dj_id,wldwid,wldw,rksl ,rkdj,rkje,cksl,ckdj,ckje,jcsl,jcdj,jcje,sx) values (" );
				sql.append( "'"+tempId3+"'," );
				sql.append( "'"+chId+"'," );
				sql.append( "'qc'," );
				sql.append( "'',");
				sql.append( "'',");
				sql.append( "'',");
				sql.append( "'',");
				sql.append( "'',");
				sql.append( "'0',");
				sql.append( "'0',");			
				sql.append( "'0',");
				sql.append( "'0',");
				sql.append( "'0',");
				sql.append( "'0',");				
				sql.append( "'"+cskc+"',");
				sql.append( "'"+jhj+"',");
			    sql.append( "'"+String.valueOf(Util.doubleValue(cskc)*Util.doubleValue(jhj))+"',");				
		    	sql.append( "'00000000') ");				
				
	        }
	        else
	        {
	        	//先记录一些数据
		        chId = result_ch[0];
		        // The stored chbm and chzjm override the request values, so the order line below
		        // carries the product's stored codes.
		        chbm = result_ch[1];
		        chzjm = result_ch[2];
			    cskc = result_ch[6];

			    //再更新商品进货价
			    sql.append( "update kc_ch set jhj='"+detailRows[j+5]+"' where chmc='"+detailRows[j+2]+"'");  			  	
			 	
	        }
	        
            //不论是新增还是老商品，商品明细账都需要一条新的记录
            String tempId4 = "chmx0" + Util.getSequence();   
            // sxCh is the order date, then '0', then the stock ledger row id, which gives stock
            // ledger rows a date-first sort key.
            String sxCh = headerValues[5] + "0" + tempId4;     			                        
		    sql.append( " insert into kc_ch_mxz(id,ch_id,ywlx,rq,dh,dj_id,wldwid,wldw,rksl ,rkdj,rkje,cksl,ckdj,ckje,jcsl,jcdj,jcje,sx) values (" );
			sql.append( "'"+tempId4+"'," );
			sql.append( "'"+chId+"'," );
			sql.append( "'cg'," );
			sql.append( "'"+headerValues[5]+"'," );
			sql.append( "'"+sNo+"',");
			sql.append( "'"+orderId+"',");
			sql.append( "'"+gysId+"',");
			sql.append( "'"+headerValues[3]+"',");

			sql.append( "'"+detailRows[j+4]+"',");  //rksl
			sql.append( "'"+detailRows[j+5]+"',");  //rkdj
		    // rkje is quantity times unit price; for example, sl 3.0 and dj 12.5 give 37.5.
		    sql.append( "'"+String.valueOf(Util.doubleValue(detailRows[j+4])*Util.doubleValue(detailRows[j+5]))+"',");  //rkje rksl*rkdj
	        sql.append( "'0',");  //cksl
		    sql.append( "'0',");  //ckdj   
		    sql.append( "'0',");  //ckje
			sql.append( "'0',");  //jcsl
			sql.append( "'0',"); //jcdj   
			sql.append( "'0',"); //jcje
			sql.append( "'"+sxCh+"') ");					
            
            //向采购单子表中写入记录
            sql.append( " insert into cg_cgd_sub(id,fid,ch_id,chbm,chmc,chzjm,dw,sl,dj,je,bz,zk,zhje) values (" );
            // The order line id is the raw sequence value with no prefix.
            sql.append( "'"+Util.getSequence()+"'," );  
            sql.append( "'"+orderId+"',");  
            sql.append( "'"+chId+"',");
            sql.append( "'"+chbm+"',"); 
            sql.append( "'"+detailRows[j+2]+"',"); //chmc 
            sql.append( "'"+chzjm+"',"); //chzjm 
            sql.append( "'"+detailRows[j+3]+"',"); //dw 
            sql.append( "'"+detailRows[j+4]+"',"); //sl 
            sql.append( "'"+detailRows[j+5]+"',"); //dj 
            sql.append( "'"+detailRows[j+6]+"',"); //je 
            sql.append( "'"+detailRows[j+7]+"',"); //bz 
            sql.append( "'"+headerValues[11]+"',"); //zk 
            // The header discount zk is applied to each line as a percentage: zhje = je × zk /
            // 100. For example, je 200 with zk 95 gives 190.0, and the default zk of 100 leaves
            // zhje equal to je.
            sql.append( "'"+String.valueOf(Util.doubleValue(detailRows[j+6])*Util.doubleValue(headerValues[11])/100)+"')"); //zhje        
	    }
	       
        // One call sends every queued statement. Nothing in this method writes before this point,
        // so an exception thrown while the buffer is built leaves the tables unchanged.
        UpdateExecutor.executeUpdate( sql.toString() );
        return orderId;
	}	
    
	//删除采购单
    public static void deleteOrder(HttpServletRequest request) 
    {   
        String orderId;
        
    	// A missing id becomes the empty string, so the deletes then target rows keyed by ''.
    	if(request.getParameter("id") != null)
    	{
    		orderId=Util.checkForSql(request.getParameter("id"));
        }
        else
        {
        	orderId="";
        }
        
        deleteOrderRecords(orderId);
    } 
    
    /**
     * Sends all five deletes from orderDeleteSql in a single update call.
     */
    private static void deleteOrderRecords(String orderId)
    {
        UpdateExecutor.executeUpdate( orderDeleteSql(orderId) );
	}

    /**
     * Builds the delete text shared by deleteOrder and insertOrder: the header row by id and every
     * dependent row by dj_id or fid. The statements are separated only by spaces because they go
     * out as one batch. kc_ch rows that the order created or repriced are not among them.
     */
    private static String orderDeleteSql(String orderId)
    {
        StringBuffer sql = new StringBuffer("");
        sql.append( " delete from cg_cgd where id='"+orderId+"'" );
        sql.append( " delete from sz_lsz where dj_id='"+orderId+"' " );
        sql.append( " delete from cg_gys_mxz where dj_id='"+orderId+"' " );
        sql.append( " delete from cg_cgd_sub where fid='"+orderId+"' " );	
        sql.append( " delete from kc_ch_mxz where dj_id='"+orderId+"' " );
        return sql.toString();
	}
	
	/**
	 * Passes a value through Util.checkForSql but leaves null as null. When the result is
	 * concatenated into SQL text, a null becomes the four letters null between the quotes.
	 */
	private static String sqlText(String value)
	{
		return value == null ? null : Util.checkForSql(value);
	}

	/**
	 * Synchronized on the same class lock as createOrder and saveOrder, so a direct call cannot
	 * refill the arrays while a save is reading them.
	 */
	public static synchronized void readParams(HttpServletRequest request)
	{		
        // Text fields default to '' when absent. Slots 10 to 13 default to '0' (or '100' for zk)
        // and otherwise pass through Util.doubleValue and back to text, so insertOrder can do
        // arithmetic on them.
        headerValues[0]  = (request.getParameter("id") == null ? "" : request.getParameter("id"));
        // cglx defaults to '0', the value the list queries select when only cgck is given.
        headerValues[1]  = (request.getParameter("cglx") == null ? "0" : request.getParameter("cglx"));
        headerValues[2]  = (request.getParameter("gys_id") == null ? "" : request.getParameter("gys_id"));
        
        headerValues[3]  = (request.getParameter("gys") == null ? "" : request.getParameter("gys"));
        headerValues[4]  = (request.getParameter("cgdh") == null ? "" : request.getParameter("cgdh"));
        headerValues[5]  = (request.getParameter("cgrq") == null ? "" : request.getParameter("cgrq"));
        headerValues[6]  = (request.getParameter("lxr") == null ? "" : request.getParameter("lxr"));
        headerValues[7]  = (request.getParameter("lxdh") == null ? "" : request.getParameter("lxdh"));		
        headerValues[8]  = (request.getParameter("yb") == null ? "" : request.getParameter("yb"));
        headerValues[9]  = (request.getParameter("dz") == null ? "" : request.getParameter("dz"));        
        headerValues[10] = (request.getParameter("zje") == null ? "0" : ""+Util.doubleValue(request.getParameter("zje")));
        headerValues[11] = (request.getParameter("zk") == null ? "100" : ""+Util.doubleValue(request.getParameter("zk")));        
        headerValues[12] = (request.getParameter("zhje") == null ? "0" : ""+Util.doubleValue(request.getParameter("zhje")));
		headerValues[13] = (request.getParameter("bcfk") == null ? "0" : ""+Util.doubleValue(request.getParameter("bcfk")));
        headerValues[14] = (request.getParameter("lrrid") == null ? "" : request.getParameter("lrrid"));
        headerValues[15] = (request.getParameter("lrr") == null ? "" : request.getParameter("lrr"));
		headerValues[16] = (request.getParameter("bz") == null ? "" : request.getParameter("bz"));
		headerValues[17] = (request.getParameter("xgrid") == null ? "" : request.getParameter("xgrid"));
        headerValues[18] = (request.getParameter("xgr") == null ? "" : request.getParameter("xgr"));
        headerValues[19] = (request.getParameter("lrsj") == null ? "" : request.getParameter("lrsj"));
		headerValues[20] = (request.getParameter("xgsj") == null ? "" : request.getParameter("xgsj"));
		// yunfei and yfhj default to '0' but, unlike slots 10 to 13, keep the text exactly as the
		// request sent it.
		headerValues[21] = (request.getParameter("yunfei") == null ? "0" : request.getParameter("yunfei"));
		headerValues[22] = (request.getParameter("yfhj") == null ? "0" : request.getParameter("yfhj"));        

    	// _cg_add_sub_maxcount is the number of line slots the form posted; a missing value means
    	// no lines.
    	int detailRowsCount = Util.intValue(request.getParameter("_cg_add_sub_maxcount") == null ? "0" : request.getParameter("_cg_add_sub_maxcount"));
    	
    	ArrayList al = new ArrayList();
    	for(int i = 0 ; i< detailRowsCount ; i++)
    	{
    		// Slots whose chmc is missing or blank after trimming are skipped, so gaps close up.
    		// For example, with slots 0 and 2 filled and slot 1 empty, the array holds 16 entries,
    		// not 24.
    		if(((request.getParameter("_cg_add_sub_chmc_" + i) == null ? "" : request.getParameter("_cg_add_sub_chmc_" + i)).trim().length() > 0))
    		{
    			// Absent fields in a kept line default to '0', even text fields such as dw and bz.
    			// sl, dj and je are converted through Util.doubleValue.
    			al.add((request.getParameter("_cg_add_sub_id_"   + i) == null ? "0" : request.getParameter("_cg_add_sub_id_"  + i)));
    			al.add((request.getParameter("_cg_add_sub_chbm_"   + i) == null ? "0" : request.getParameter("_cg_add_sub_chbm_"  + i)));
    			al.add((request.getParameter("_cg_add_sub_chmc_" + i) == null ? "0" : request.getParameter("_cg_add_sub_chmc_" + i)));
    	    	al.add((request.getParameter("_cg_add_sub_dw_"   + i) == null ? "0" : request.getParameter("_cg_add_sub_dw_"  + i)));
    	    	al.add((request.getParameter("_cg_add_sub_sl_"   + i) == null ? "0" : ""+Util.doubleValue(request.getParameter("_cg_add_sub_sl_" + i))));
    	    	al.add((request.getParameter("_cg_add_sub_dj_"   + i) == null ? "0" : ""+Util.doubleValue(request.getParameter("_cg_add_sub_dj_" + i))));
    	    	al.add((request.getParameter("_cg_add_sub_je_"   + i) == null ? "0" : ""+Util.doubleValue(request.getParameter("_cg_add_sub_je_" + i))));
    	    	al.add((request.getParameter("_cg_add_sub_bz_"   + i) == null ? "0" : request.getParameter("_cg_add_sub_bz_"  + i)));    	    	
    	    }
    	}
    	
    	detailRows = (String [])al.toArray(new String[al.size()]);

    	//过滤SQL
        for (int i=0; i < headerValues.length; i++)
        {
            // checkForSql runs over every slot after the defaults and number conversion, so
            // insertOrder concatenates these values without filtering them again.
            headerValues[i] = Util.checkForSql(headerValues[i]);
        }        
        
        for (int i=0; i < detailRows.length; i++)
        {
        	detailRows[i] = Util.checkForSql(detailRows[i]);
        }     
	}
    
	//返回下个采购单编号 
	private static String nextOrderNo(String rq) 
    {
    	// 通过得到当前编号最大来处理
    	String[] result_mo = SqlExecutor.query("select max(cgdh) from cg_cgd where cgrq='"+rq+"'");
    	// A stored maximum is used only when exactly one non-empty value comes back. Otherwise
    	// numbering for that date starts at 0001.
    	if( result_mo!=null && result_mo.length==1 && result_mo[0].length()>0 ){
    		String maxNo = result_mo[0];
    		
    		// 取后四位
    		String serialText = maxNo.substring(10);
    		int serial = Util.intValue(serialText);

    		serial++;  // 自加
    		String zeros = "";
    		// Left-pads the serial to four digits: 42 needs 4 − 2 = 2 zeros and becomes 0042. A
    		// serial of 10000 or more gets no padding.
    		for(int i=0;i<(4-String.valueOf(serial).length());i++){
    			zeros+="0";
    		}
    		// Dashes are removed from the date, so a cgrq shaped yyyy-mm-dd gives the eight digits
    		// used in the prefix.
    		return "CG" + rq.replaceAll("-", "") + zeros + String.valueOf(serial);
    	}else{
    		return "CG" + rq.replaceAll("-", "") + "0001";    		
    	}
	}		 
    
    //获取采购单列表（OR查询）
    //参数说明：detail 为 true 时返回主表的全部字段
    public static ObjPageBean queryOrders(HttpServletRequest request, String rows, boolean detail) 
    {	    	  
    	ObjPageBean pb = new ObjPageBean ();	   	    	  
    	pb.rows = Util.intValue(rows);  
    	pb.cols = 1;	
       	// start_page defaults to 1 and sum_count to -1. A non-numeric value makes Integer.valueOf
       	// throw NumberFormatException.
       	pb.start_page = request.getParameter("start_page") == null ? 1 : Integer.valueOf(request.getParameter("start_page")).intValue();   
    	pb.sum_count = request.getParameter("sum_count") == null ? -1 : Integer.valueOf(request.getParameter("sum_count")).intValue();   
	
    	StringBuffer sql  = new StringBuffer();
    	StringBuffer sqlSum  = new StringBuffer();
    	
    	// With detail true the query selects every stored header column; with false it selects a
    	// shorter list for the list page.
    	if(detail)
    	{
            pb.resultCols = 26;
            sql.append( " select distinct top 999999 a.id,a.cglx,a.cgdh,a.cgrq,a.gys_id,a.gys,a.gyszjm,a.lxr,a.lxdh,a.yb,a.dz,a.bz,a.zje,a.zk ,a.zhje ,a.bcfk,a.wfk,a.lrrid,a.lrr,a.lrsj,a.xgrid,a.xgr,a.xgsj,a.yunfei,a.yfhj from cg_cgd a where 1=1 " );
    	}    	
    	else
    	{
            pb.resultCols = 14;
            sql.append( " select distinct top 999999 a.id,a.cglx,a.cgdh,a.gys,a.gys_id,a.zhje,a.lrr,a.cgrq,a.zje,a.bcfk,a.bz,a.yunfei,a.yfhj from cg_cgd a where 1=1 " );
    	}
    	
        // The totals query gets every filter below but no paging and no ordering, so its sums
        // cover all matching orders, not only the page shown.
        sqlSum.append( "select sum(zhje),sum(zje),sum(bcfk),sum(yunfei),sum(yfhj) from cg_cgd a where 1=1 " );            
		
        // rq1 and rq2 are inclusive bounds, compared as text against cgrq.
        if (!Util.isBlankString(request.getParameter("rq1")) )
        {
            sql.append( " and a.cgrq>='"+sqlText(request.getParameter("rq1"))+"' " );   
            sqlSum.append( " and a.cgrq>='"+sqlText(request.getParameter("rq1"))+"' " );   
        }             
        
        if (!Util.isBlankString(request.getParameter("rq2")) )
        {
            sql.append( " and a.cgrq<='"+sqlText(request.getParameter("rq2"))+"' " );   
            sqlSum.append( " and a.cgrq<='"+sqlText(request.getParameter("rq2"))+"' " );   
        } 
		
        //module search
        String keywords = request.getParameter("keywords");		
        // Keywords are trimmed and filtered once. The second blank check then drops input that was
        // only spaces.
        if( !Util.isBlankString(keywords) )	
        {
        	keywords = Util.checkForSql(keywords.trim());	
        }
        
        if( !Util.isBlankString(keywords) )	
        {
            // A keyword matches as a substring of any listed header column, or of chbm, chmc,
            // chzjm or bz on any line of the order through the id-in subqueries. An order is
            // therefore listed once however many of its lines match.
            sql.append( " and (a.cgdh like '%"+keywords+"%' " );           
            sql.append( " or a.gys like '%"+keywords+"%' " );
            sql.append( " or a.gyszjm like '%"+keywords+"%' " );
            sql.append( " or a.lxr like '%"+keywords+"%' " );            
            sql.append( " or a.lxdh like '%"+keywords+"%' " );
            sql.append( " or a.yb like '%"+keywords+"%' " );
            sql.append( " or a.dz like '%"+keywords+"%' " );
            sql.append( " or a.bz like '%"+keywords+"%' " );                
            sql.append( " or a.lrr like '%"+keywords+"%' " );                
            sql.append( " or id in (select fid from cg_cgd_sub b where b.chbm like '%"+keywords+"%') " );  
            sql.append( " or id in (select fid from cg_cgd_sub b where b.chmc like '%"+keywords+"%') " );  
            sql.append( " or id in (select fid from cg_cgd_sub b where b.chzjm like '%"+keywords+"%') " );  
            sql.append( " or id in (select fid from cg_cgd_sub b where b.bz like '%"+keywords+"%') )" );  
            
            sqlSum.append( " and (a.cgdh like '%"+keywords+"%' " );           
            sqlSum.append( " or a.gys like '%"+keywords+"%' " );
            sqlSum.append( " or a.gyszjm like '%"+keywords+"%' " );
            sqlSum.append( " or a.lxr like '%"+keywords+"%' " );            
            sqlSum.append( " or a.lxdh like '%"+keywords+"%' " );
            sqlSum.append( " or a.yb like '%"+keywords+"%' " );
            sqlSum.append( " or a.dz like '%"+keywords+"%' " );
            sqlSum.append( " or a.bz like '%"+keywords+"%' " );                
            sqlSum.append( " or a.lrr like '%"+keywords+"%' " );
            sqlSum.append( " or id in (select fid from cg_cgd_sub b where b.chbm like '%"+keywords+"%') " );                
            sqlSum.append( " or id in (select fid from cg_cgd_sub b where b.chmc like '%"+keywords+"%') " );                
            sqlSum.append( " or id in (select fid from cg_cgd_sub b where b.chzjm like '%"+keywords+"%') " );                
            sqlSum.append( " or id in (select fid from cg_cgd_sub b where b.bz like '%"+keywords+"%') )" );  
        }	
        
        //过滤单据类型
        if( Util.isBlankString( request.getParameter("cgck") ) && ( !Util.isBlankString( request.getParameter("cgth") ) ) )
        {     
            sql.append( " and a.cglx='1' " );          
            sqlSum.append( " and a.cglx='1' " );          
        }
        else if( (!Util.isBlankString( request.getParameter("cgck") ) ) && Util.isBlankString( request.getParameter("cgth") ) )
        {      
            sql.append( " and a.cglx='0' " );          
            sqlSum.append( " and a.cglx='0' " );          
        }       
        
        //order by
		String ordertype = request.getParameter("ordertype");
      	
  		// A missing ordertype takes the first branch, newest first. 2 sorts oldest first, 3 and 4
  		// sort by yfhj, and any other value falls back to newest first.
  		if( (ordertype == null || ordertype.equals("1")) )
  		{
	    	sql.append( " order by a.cgrq desc,a.id desc " );
  		}
  		else if( (ordertype == null || ordertype.equals("2")) )
  		{
	    	sql.append( " order by a.cgrq asc,a.id asc " );
  		}  		
  		else if( (ordertype == null || ordertype.equals("3")) )
  		{
	    	sql.append( " order by a.yfhj desc " );
  		}  
  		else if( (ordertype == null || ordertype.equals("4")) )
  		{
	    	sql.append( " order by a.yfhj asc " );
  		}         		
  		else
  		{
	    	sql.append( " order by a.cgrq desc,a.id desc " );
  		}
 
    	String [][] result = null;
    	 
    	// queryPage returns the total matching count in [0][0] and the page's flat values in [1].
    	// That count replaces the sum_count read from the request.
    	String [][] result_all = SqlExecutor.queryPage( sql.toString() , pb.start_page , pb.rows );    	
    	pb.sum_count = Util.intValue(result_all[0][0]); 
    	pb.r = result_all[1];	  
    	pb.rSum = SqlExecutor.query( sqlSum.toString() );     	
    	 	
    	return pb; 
    } 
	
    //获取采购单列表（一对多查询）
    //参数说明：detail 为 true 时返回主表与子表的全部字段
    public static ObjPageBean queryOrderDetails(HttpServletRequest request, String rows, boolean detail)
    {	    	  
    	ObjPageBean pb = new ObjPageBean ();	   	    	  
    	pb.rows = Util.intValue(rows);
    	 // Any allpage parameter, even an empty one, sets the page size to 999999999 so a single
    	 // page holds every matching line.
    	 if( request.getParameter("allpage") != null )
    	 {
    		 pb.rows = 999999999;    		 
    	 } 
    	pb.cols = 1;	
       	pb.start_page = request.getParameter("start_page") == null ? 1 : Integer.valueOf(request.getParameter("start_page")).intValue();   
    	pb.sum_count = request.getParameter("sum_count") == null ? -1 : Integer.valueOf(request.getParameter("sum_count")).intValue();   

    	StringBuffer sql  = new StringBuffer();
    	StringBuffer sqlSum  = new StringBuffer();
    	
    	if(detail)
    	{
            // Rows here are one per order line, joined to their header by a.id=b.fid, and the
            // first column is the line id b.id, not the order id.
            pb.resultCols = 34;
            sql.append( " select top 999999 b.id,a.cglx,a.cgdh,a.cgrq,a.gys_id,a.gys,a.gyszjm,a.lxr,a.lxdh,a.yb,a.dz,a.bz,a.zje,a.zk ,a.zhje ,a.bcfk,a.wfk,a.lrrid,a.lrr,a.lrsj,a.xgrid,a.xgr,a.xgsj,b.ch_id,b.chbm,b.chmc,b.dw,b.sl,b.dj,b.je,b.zk sub_zk,b.zhje sub_zhje,b.bz sub_bz from cg_cgd a,cg_cgd_sub b where a.id=b.fid " );
    	}    	
    	else
    	{
            pb.resultCols = 18;
            sql.append( " select top 999999  b.id,a.cglx,a.cgdh,a.gys,a.gys_id,a.zhje,a.lrr,a.cgrq,a.zje,a.bcfk,b.ch_id,b.chmc,b.dw,b.sl,b.dj,b.je,b.bz from cg_cgd a,cg_cgd_sub b where a.id=b.fid " );
    	}        
	
        // The totals sum quantity, amount and discounted amount over the matching lines.
        sqlSum.append( "select sum(b.sl),sum(b.je),sum(b.zhje) from cg_cgd a,cg_cgd_sub b where a.id=b.fid " );
        
        if (!Util.isBlankString(request.getParameter("rq1")) )
        {
            sql.append( " and a.cgrq>='"+sqlText(request.getParameter("rq1"))+"' " ); 
            sqlSum.append( " and a.cgrq>='"+sqlText(request.getParameter("rq1"))+"' " );  
            
        }             
        
        if (!Util.isBlankString(request.getParameter("rq2")) )
        {
            sql.append( " and a.cgrq<='"+sqlText(request.getParameter("rq2"))+"' " );   
            sqlSum.append( " and a.cgrq<='"+sqlText(request.getParameter("rq2"))+"' " );            
        } 

        //module search
        String keywords = request.getParameter("keywords");		
        if( !Util.isBlankString(keywords) )	
        {
        	keywords = Util.checkForSql(keywords.trim());	
        }       
        
        if( !Util.isBlankString(keywords) )		
        {
            // Because the join already yields one row per line, keywords test the line columns
            // directly, and a header match brings in every line of that order.
            sql.append( " and (a.cgdh like '%"+keywords+"%' " );           
            sql.append( " or a.gys like '%"+keywords+"%' " );
            sql.append( " or a.gyszjm like '%"+keywords+"%' " );
            sql.append( " or a.lxr like '%"+keywords+"%' " );            
            sql.append( " or a.lxdh like '%"+keywords+"%' " );
            sql.append( " or a.yb like '%"+keywords+"%' " );
            sql.append( " or a.dz like '%"+keywords+"%' " );
            sql.append( " or a.bz like '%"+keywords+"%' " );                
            sql.append( " or a.lrr like '%"+keywords+"%' " );                
            sql.append( " or b.chbm like '%"+keywords+"%' " );  
            sql.append( " or b.chmc like '%"+keywords+"%' " );  
            sql.append( " or b.chzjm like '%"+keywords+"%' " );  
            sql.append( " or b.bz like '%"+keywords+"%' )" );  
            
            sqlSum.append( " and (a.cgdh like '%"+keywords+"%' " );           
            sqlSum.append( " or a.gys like '%"+keywords+"%' " );
            sqlSum.append( " or a.gyszjm like '%"+keywords+"%' " );
            sqlSum.append( " or a.lxr like '%"+keywords+"%' " );            
            sqlSum.append( " or a.lxdh like '%"+keywords+"%' " );
            sqlSum.append( " or a.yb like '%"+keywords+"%' " );
            sqlSum.append( " or a.dz like '%"+keywords+"%' " );
            sqlSum.append( " or a.bz like '%"+keywords+"%' " );                
            sqlSum.append( " or a.lrr like '%"+keywords+"%' " ); 
            sqlSum.append( " or b.chbm like '%"+keywords+"%' " );  
            sqlSum.append( " or b.chmc like '%"+keywords+"%' " );  
            sqlSum.append( " or b.chzjm like '%"+keywords+"%' " );  
            sqlSum.append( " or b.bz like '%"+keywords+"%' )" );  
        }	
        
        //过滤单据类型
        if( Util.isBlankString( request.getParameter("cgck") ) && ( !Util.isBlankString( request.getParameter("cgth") ) ) )
        {     
            sql.append( " and a.cglx='1' " );          
            sqlSum.append( " and a.cglx='1' " );          
        }
        else if( (!Util.isBlankString( request.getParameter("cgck") ) ) && Util.isBlankString( request.getParameter("cgth") ) )
        {      
            sql.append( " and a.cglx='0' " );          
            sqlSum.append( " and a.cglx='0' " );          
        }          
        
        //order_by
		String ordertype = request.getParameter("ordertype");
		
  		// Options 3 to 6 sort by the line's je or sl instead of yfhj; a missing or unknown value
  		// again means newest first.
  		if( (ordertype == null || ordertype.equals("1")) )
  		{
	    	sql.append( " order by a.cgrq desc,a.id desc " );
  		}
  		else if( (ordertype == null || ordertype.equals("2")) )
  		{
	    	sql.append( " order by a.cgrq asc,a.id asc " );
  		}   
  		else if( (ordertype == null || ordertype.equals("3")) )
  		{
	    	sql.append( " order by b.je desc " );
  		} 
  		else if( (ordertype == null || ordertype.equals("4")) )
  		{
	    	sql.append( " order by b.je asc " );
  		}     
  		else if( (ordertype == null || ordertype.equals("5")) )
  		{
	    	sql.append( " order by b.sl desc " );
  		} 
  		
  		else if( (ordertype == null || ordertype.equals("6")) )
  		{
	    	sql.append( " order by b.sl asc " );
  		}   
  		else
  		{
	    	sql.append( " order by a.cgrq desc,a.id desc " );
  		}  		
			
    	String [][] result = null;
    	 
    	String [][] result_all = SqlExecutor.queryPage( sql.toString() , pb.start_page , pb.rows );    	
    	pb.sum_count = Util.intValue(result_all[0][0]); 
    	pb.r = result_all[1];	  	
    	pb.rSum = SqlExecutor.query( sqlSum.toString() );    	 	
    	return pb; 
    }  	
	   
    //装载已存在的采购单
    public static String[][] loadOrder(HttpServletRequest request) throws Exception
    {
        String orderId = request.getParameter("id");
        if (Util.isBlankString(orderId))
        {
            throw new Exception("传入参数错误！");
        }		
				
        orderId = Util.checkForSql(orderId);
        // The header columns here differ from the list queries: gyszjm is not selected, and yunfei
        // and yfhj come last.
        String sql = "select  id,cglx,cgdh,cgrq,gys_id,gys,lxr,lxdh,yb,dz,bz,zje,zk,zhje,bcfk,wfk,lrrid,lrr,lrsj ,xgrid ,xgr ,xgsj,yunfei,yfhj from cg_cgd where id='"+orderId+"' ";
        String [] header  = SqlExecutor.query(sql);
        
        // Lines come back flat, nine values each, ordered by id compared as stored.
        sql = "select id,ch_id,chbm,chmc,dw,sl,dj,je,bz from cg_cgd_sub where fid='"+orderId+"' order by id asc ";
        String [] detail = SqlExecutor.query(sql);	
            
        // Only a missing header is an error; an order with no lines is not rejected.
        if (header.length == 0 )
        {
            throw new Exception("数据库中未找到对应单据！");
        }
    	return new String[][]{ header, detail };        
    } 

    //******************************************************************************
    //供应商
    //******************************************************************************
    //获取供应商列表（OR查询）
    public static ObjPageBean querySuppliers(HttpServletRequest request, String rows)
    {
    	ObjPageBean pb = new ObjPageBean ();	   	    	  
    	pb.rows = Util.intValue(rows);  
    	pb.cols = 1;	
       	pb.start_page = request.getParameter("start_page") == null ? 1 : Integer.valueOf(request.getParameter("start_page")).intValue();   
    	pb.sum_count = request.getParameter("sum_count") == null ? -1 : Integer.valueOf(request.getParameter("sum_count")).intValue();   

    	StringBuffer sql = new StringBuffer();
    	StringBuffer sqlSum = new StringBuffer();
         	
        pb.resultCols = 18;
        // The anonymous-supplier row is excluded both from the list and from the csqk and dqqk
        // totals.
        sql.append( " select distinct top 999999 ");
        sql.append( " id,");
        sql.append( " gysmc,");
        sql.append( " lxr,");
        sql.append( " lxdh,");
        sql.append( " yb,");
        sql.append( " dz,");
        sql.append( " dzyj,");
        sql.append( " bz,");
        sql.append( " csqk,");
        sql.append( " dqqk,");  
        sql.append( " lrrid,");
        sql.append( " lrr,");
        sql.append( " lrsj,");
        sql.append( " xgrid,");  
        sql.append( " xgr,");
        sql.append( " xgsj,");     
        sql.append( " zt");     
        sql.append( " from cg_gys where 1=1 and gysmc<>'不记名供应商'" );
        
        sqlSum.append( " select sum(csqk),sum(dqqk) from cg_gys where 1=1 and gysmc<>'不记名供应商'" ); 
        
     	String keywords = request.getParameter("keywords");	
        if(  !Util.isBlankString(keywords)  )	
        {
        	keywords = Util.checkForSql(keywords.trim());
        }        
        
        if(  !Util.isBlankString(keywords)  )	
        {
        	sql.append( " and (gysmc like '%"+keywords+"%' ");  
	    	sql.append( " or lxr like '%"+keywords+"%' ");
	    	sql.append( " or lxdh like '%"+keywords+"%' ");
	    	sql.append( " or yb like '%"+keywords+"%' ");
	    	sql.append( " or dz like '%"+keywords+"%' ");		    	
	    	sql.append( " or dzyj like '%"+keywords+"%' ");
	    	sql.append( " or bz like '%"+keywords+"%' ");	
	    	sql.append( " or gyszjm like '%"+keywords+"%')");	

	    	sqlSum.append( " and (gysmc like '%"+keywords+"%' ");  
	    	sqlSum.append( " or lxr like '%"+keywords+"%' ");
	    	sqlSum.append( " or lxdh like '%"+keywords+"%' ");
	    	sqlSum.append( " or yb like '%"+keywords+"%' ");
	    	sqlSum.append( " or dz like '%"+keywords+"%' ");		    	
	    	sqlSum.append( " or dzyj like '%"+keywords+"%' ");
	    	sqlSum.append( " or bz like '%"+keywords+"%' ");	
	    	sqlSum.append( " or gyszjm like '%"+keywords+"%')");	
        }      

        // Only wqk given selects suppliers with dqqk 0, and only yqk given selects those with a
        // nonzero dqqk. Both or neither apply no debt filter.
        if( Util.isBlankString(request.getParameter("yqk")) &&  (!Util.isBlankString(request.getParameter("wqk"))) )
        {
        	sql.append(" and dqqk=0 ");	
        	sqlSum.append(" and dqqk=0 ");	
        }
        else if( (!Util.isBlankString(request.getParameter("yqk"))) &&  Util.isBlankString(request.getParameter("wqk")) )
        {
        	sql.append(" and dqqk<>0 ");
        	sqlSum.append(" and dqqk<>0 ");
        }        
        
        // Without ty, only rows with zt '1' are listed; sending ty lists every zt.
        if( Util.isBlankString(request.getParameter("ty"))   )
        {
        	sql.append(" and zt='1' ");	
        	sqlSum.append(" and zt='1' ");	  
        }

        sql.append( " order by lrsj desc,id desc ");

    	String [][] result = null;
    	
    	String [][] result_all = SqlExecutor.queryPage( sql.toString() , pb.start_page , pb.rows );    	
    	pb.sum_count = Util.intValue(result_all[0][0]); 
    	pb.r = result_all[1];	  	
    	pb.rSum = SqlExecutor.query( sqlSum.toString() );     	 	    	
    	return pb; 
    }
    
	//添加供应商
	public static String addSupplier(HttpServletRequest request) throws Exception
	{		  
        String gysId = ""; 
        StringBuffer sql = new StringBuffer("");        
	    // gysmc is filtered up front because the same text is used in the duplicate check, in the
	    // insert and for gyszjm.
	    String gysmc = request.getParameter("gysmc") == null ? "" : Util.checkForSql(request.getParameter("gysmc"));            
	
        //防止添加时出现重复供应商
        String [] result_gys = SqlExecutor.query("select id,gyszjm from cg_gys where gysmc='"+gysmc+"'");
        // An exact-name match throws instead of inserting, so this path never adds a second
        // supplier with an existing name.
        if(result_gys==null || result_gys.length==0)
        {
	        gysId = "gys" + Util.getSequence();
	        
	        sql.append( " insert into cg_gys (id,gysmc,lxr,lxdh,yb,dz,dzyj,bz,csqk,dqqk,lrrid,lrr,lrsj,xgrid,xgr,xgsj ,zt, gyszjm) values(" );
	        sql.append( "'"+gysId+"'," );	
	        sql.append( "'"+gysmc+"'," );
	        sql.append( "'"+sqlText(request.getParameter("lxr"))+"',");
	        sql.append( "'"+sqlText(request.getParameter("lxdh"))+"',");
	        sql.append( "'"+sqlText(request.getParameter("yb"))+"',");
	        sql.append( "'"+sqlText(request.getParameter("dz"))+"',");
	        sql.append( "'"+sqlText(request.getParameter("dzyj"))+"',");
	        sql.append( "'"+sqlText(request.getParameter("bz"))+"',");
	        // Both csqk and dqqk take the dqqk parameter, so a new supplier starts with equal
	        // initial and current debt.
	        sql.append( "'"+String.valueOf(Util.floatValue(request.getParameter("dqqk")))+"',");      // 初始欠款	
	        sql.append( "'"+String.valueOf(Util.floatValue(request.getParameter("dqqk")))+"',");      // 当前欠款
	        // The entry user id and name come from the session attributes miniUserId and userName,
	        // not from the form.
	        sql.append( "'"+(String)request.getSession().getAttribute("miniUserId")+"'," );
	        sql.append( "'"+(String)request.getSession().getAttribute("userName")+"'," );
	        sql.append( "'"+Util.getDateTime()+"',");		
	        sql.append( "'',");
	        sql.append( "'',");
	        sql.append( "'',");
			sql.append( "'1',");      //zt=1 正常
	        String thisGysZjm = Util.getZjm(gysmc+","+sqlText(request.getParameter("lxr"))+","+sqlText(request.getParameter("dz"))+",");
	        sql.append( "'"+thisGysZjm+"') ");
			
			//初始化供应商明细帐
	        String sx = "gysmx" + Util.getSequence();		
			// The opening ledger row carries the starting debt as ye, and updateSupplier later
			// shifts ye by each change in dqqk.
			if( !gysmc.equalsIgnoreCase("不记名供应商") )//供应商名称为'不记名供应商'的不添加对应明细帐
			{
		        sql.append( " insert into cg_gys_mxz(id,gys_id,ywlx,rq,dh,dj_id,kdr,yfk,fk,ye,sx) values (" );
		        sql.append( "'"+sx+"'," );
		        sql.append( "'"+gysId+"'," );
		        sql.append( "'qc',");
		        sql.append( "'',"); 
		        sql.append( "'',"); 
		        sql.append( "'',");
		        sql.append( "'',"); 
		        sql.append( "'0',"); 
		        sql.append( "'0',"); 
		        sql.append( "'"+String.valueOf(Util.floatValue(request.getParameter("dqqk")))+"',"); 
		        sql.append( "'00000000') "); 				
			}
		    UpdateExecutor.executeUpdate( sql.toString() );
		    return gysId;     
        }
        else
        {
        	throw new Exception("供应商名称重复！");
        }
	}       
    
	//装载已存在的供应商
    public static String[] loadSupplier(HttpServletRequest request) throws Exception
    {
    	String id = request.getParameter("id");
    	
    	// A missing or blank id throws before any lookup.
    	if (Util.isBlankString(id))
		{
		    throw new Exception("传入参数错误！");
		}        
	    return findSupplierById(id);	 
	}      	
	
	public static String[] findSupplierById(String supplierId) throws Exception
    {      	
    	String [] header = null; 
    	
		// supplierId is filtered here, so callers may pass raw request text. No matching row
		// throws.
		header = SqlExecutor.query( " select id,gysmc,lxr,lxdh,yb,dz,dzyj,bz,csqk,dqqk,lrrid,lrr,lrsj,xgrid,xgr,xgsj,zt " +
									" from cg_gys where id='"+sqlText(supplierId)+"'  " );	    
    	
        //没有找到相应供应商
        if (header == null || header.length==0 )
        {
            throw new Exception("数据库中未找到对应单据！");
        }                

		return header;		    	 	
	}               

	public static String[] findSupplierByName(String supplierName) 
    {      	
    	String [] header = null; 
    	
		header = SqlExecutor.query( " select id,gysmc,lxr,lxdh,yb,dz,dzyj,bz,csqk,dqqk,lrrid,lrr,lrsj,xgrid,xgr,xgsj,zt " +
									" from cg_gys  where gysmc='"+sqlText(supplierName)+"'  " );	    
    	
        //没有找到相应供应商时返回一个虚拟的“不记名供应商”
        if (header == null || header.length==0 )
        {
        	header = new String[] {"","不记名供应商","","","","","","","","","","","","","","",""};
        }                

		return header;		    	 	
	}    	

	//修改已存在的供应商 
	public static void updateSupplier(HttpServletRequest request) throws Exception
    {        
        StringBuffer sql = new StringBuffer("");        
                
        String gysId = sqlText(request.getParameter("id"));
        String gysmc = sqlText(request.getParameter("gysmc"));
        if(Util.isBlankString(gysId))
        {
            throw new Exception("传入参数错误！");
        }
        
        //不允许造成供应商的名称重复
        String [] result_gys = SqlExecutor.query("select id from cg_gys where gysmc='"+gysmc+"' and id<>'"+gysId+"'");
        if(result_gys!=null && result_gys.length>0)
        {
	    	throw new Exception("供应商名称重复！");
	    }
            
        sql.append( " update cg_gys set " );
        sql.append( " gysmc='"+gysmc+"',");
        sql.append( " lxr='"+sqlText(request.getParameter("lxr"))+"',");
        sql.append( " lxdh='"+sqlText(request.getParameter("lxdh"))+"',");
        sql.append( " yb='"+sqlText(request.getParameter("yb"))+"',");
        sql.append( " dz='"+sqlText(request.getParameter("dz"))+"',");
        sql.append( " dzyj='"+sqlText(request.getParameter("dzyj"))+"',");
        sql.append( " bz='"+sqlText(request.getParameter("bz"))+"',");
        sql.append( " csqk='"+String.valueOf(Util.floatValue(request.getParameter("csqk")))+"',");    
        sql.append( " dqqk='"+String.valueOf(Util.floatValue(request.getParameter("dqqk")))+"',");  
        sql.append( " xgrid='"+(String)request.getSession().getAttribute("miniUserId")+"',");
        sql.append( " xgr='"+(String)request.getSession().getAttribute("userName")+"',");
        sql.append( " xgsj='"+Util.getDateTime()+"',");		
        // zt becomes '0' whenever a zt parameter is sent, whatever its value, and '1' when it is
        // absent.
        sql.append( " zt='"+( request.getParameter("zt") == null ? "1" : "0" ) +"',");	
        
        // gyszjm is derived as in addSupplier from name, contact and address, here without the
        // trailing comma.
        String thisGysZjm = Util.getZjm(gysmc+","+sqlText(request.getParameter("lxr"))+","+sqlText(request.getParameter("dz"))+"");
        sql.append( " gyszjm='"+thisGysZjm+"' where id='"+gysId+"' ");

		// Ledger balances move by the change in current debt. For example, with dqqk 500 and
		// dqqk_old 300, every ledger row of the supplier gets ye=ye+200.0. This step is skipped
		// for the anonymous-supplier name.
		if( !gysmc.equalsIgnoreCase("不记名供应商") )
		{
	        sql.append( " update cg_gys_mxz set " );
	        sql.append( " ye=ye+"+String.valueOf(  Util.floatValue(request.getParameter("dqqk")) - Util.floatValue(request.getParameter("dqqk_old"))  )+"");
	        sql.append( " where gys_id='"+gysId+"' "  );		
		}
		
		//修改单据中的 对应供应商 
		sql.append( " update cg_cgd set " );
        // The new name and gyszjm are copied onto every order, stock ledger and payment row keyed
        // by this supplier id, so lists that show or search the stored name stay in step.
        sql.append( " gys='"+gysmc+"',");		
		sql.append( " gyszjm='"+thisGysZjm+"'" );
        sql.append( " where gys_id='"+gysId+"' "  );	
        
        //修改“往来单位”
        sql.append( " update kc_ch_mxz set " );
		// Stock ledger rows store only the name, so only wldw is rewritten there.
		sql.append( " wldw='"+gysmc+"'" );
        sql.append( " where wldwid='"+gysId+"' "  );	
        
        sql.append( " update sz_lsz set " );
		sql.append( " wldw='"+gysmc+"',wldwzjm='"+thisGysZjm+"'" );
        sql.append( " where wldwid='"+gysId+"' "  );	
        
        sql.append( " update sz_szd set " );
		sql.append( " wldw='"+gysmc+"',wldwzjm='"+thisGysZjm+"'" );
        sql.append( " where wldwid='"+gysId+"' "  );	
		
        // The supplier update and all the copies go out in one call.
        UpdateExecutor.executeUpdate( sql.toString() );	    	
	}

	//删除供应商   
	public static void deleteSupplier(HttpServletRequest request) throws Exception
	{        
        StringBuffer sql = new StringBuffer("");        
                
        String gysId = sqlText(request.getParameter("id"));
        if(Util.isBlankString(gysId))
        {
                throw new Exception("传入参数错误！");                
        }

        //不允许删除的情况
        String [] count = SqlExecutor.query("select sum(case when ywlx='cg' then 1 else 0 end),sum(case when ywlx='zc' then 1 else 0 end) from cg_gys_mxz where gys_id='"+gysId+"' and ywlx<>'qc' ");

        // count holds the number of 'cg' and 'zc' ledger rows, with opening 'qc' rows left out. A
        // blank or '0' count lets deletion continue, and any other value throws with that count in
        // the message.
        if(Util.isBlankString(count[0]) || count[0].equals("0"))
        {  
        }
        else
        {         	
        	throw new Exception("该供应商已被【"+count[0]+"】张进货单引用，请先删除对应进货单！否则，只能停用，不能删除。");    	
        }

        if(Util.isBlankString(count[1]) || count[1].equals("0"))
        {  
        }
        else
        {        	
        	throw new Exception("该供应商已被【"+count[1]+"】张支出单引用，请先删除对应支出单！否则，只能停用，不能删除。");    	
        }        
                
        // Deletes the supplier and every one of its ledger rows, including the opening row.
        sql.append( " delete from cg_gys where id='"+gysId+"'" );
        sql.append( " delete from cg_gys_mxz where gys_id='"+gysId+"'" );
        UpdateExecutor.executeUpdate( sql.toString() );
	}       

	public static String[] findSupplier(HttpServletRequest request) 
    {      	
    	String [] header = null; 
    	
        String gysId = sqlText(request.getParameter("id"));
        String gysmc = sqlText(request.getParameter("gysmc")); 
        
        // Returns null when neither a nonblank name nor a nonblank id is given. When both are
        // given, the name is used and the id is ignored.
        if(gysId==null && gysmc==null)
        {
     		return null;   
        }
        else
        {
	        String sql = "";
	     	if(!Util.isBlankString(gysmc))
	     	{
				sql = " select id,gysmc,lxr,lxdh,yb,dz,dzyj,bz,csqk,dqqk,lrrid,lrr,lrsj,xgrid,xgr,xgsj,zt " +
				 " from cg_gys where gysmc='"+gysmc+"'  ";
			 	header = SqlExecutor.query( sql );	      
	        }
	        else if(!Util.isBlankString(gysId))
	        {
	        	sql = " select id,gysmc,lxr,lxdh,yb,dz,dzyj,bz,csqk,dqqk,lrrid,lrr,lrsj,xgrid,xgr,xgsj,zt " +
				" from cg_gys where id='"+gysId+"'  ";
			 	header = SqlExecutor.query( sql );	     	
	        }
	        else
	        {
	        	return null;
	        }
     	    	 	
	     	return header;	
        }
	} 
	
	//取得单位应收应付象项 给定往来单位id , 对应的交易明细帐
    public static ObjPageBean querySupplierLedger(HttpServletRequest request, String supplierId, String rows) 
		{	 
		 	ObjPageBean pb = new ObjPageBean (); 
    	 	pb.rows = Util.intValue(rows);  
    	 	pb.cols = 1; 
    	 	pb.start_page = request.getParameter("start_page") == null ? 1 : Integer.valueOf(request.getParameter("start_page")).intValue();   
    	 	pb.sum_count = request.getParameter("sum_count") == null ? -1 : Integer.valueOf(request.getParameter("sum_count")).intValue();   
    	 		
    	 	StringBuffer sql  = new StringBuffer();
    	 	StringBuffer sqlSum  = new StringBuffer();

	 		pb.resultCols = 11;
		 	// Ledger rows for one supplier, ordered by sx. Writers prefix sx with the date, or use
		 	// '00000000' for opening rows, so the rows read as a running statement.
		 	sql.append( " select  top 999999  id,gys_id,ywlx,rq,dh,dj_id,kdr,yfk,fk,ye from cg_gys_mxz where gys_id='"+sqlText(supplierId)+"' "  );						
			// The totals add yfk and fk over the same supplier and date range, without paging.
			sqlSum.append( "select sum(yfk),sum(fk) from cg_gys_mxz where  gys_id='"+sqlText(supplierId)+"'  ");		
		
		 	// The bounds compare the rq text. Opening rows have rq '', so any rq1 bound leaves
		 	// them out.
		 	if( !Util.isBlankString(request.getParameter("rq1")) )
		 	{
		 		sql.append( " and rq>='"+sqlText(request.getParameter("rq1"))+"' ");   
		 		sqlSum.append( " and rq>='"+sqlText(request.getParameter("rq1"))+"' ");  
		 	}
		 	if( !Util.isBlankString(request.getParameter("rq2")) )
		 	{
		 		sql.append( " and rq<='"+sqlText(request.getParameter("rq2"))+"' ");   
		 		sqlSum.append( " and rq<='"+sqlText(request.getParameter("rq2"))+"' ");            
		 	}
		 	sql.append( " order by sx asc" );
		 	
		 	String [][] result = null;
		 	String [][] result_all = SqlExecutor.queryPage( sql.toString() , pb.start_page , pb.rows );
		 	pb.sum_count = Util.intValue(result_all[0][0]);    			
		 	pb.r = result_all[1];   
		 	pb.rSum = SqlExecutor.query( sqlSum.toString() );     	
		 	
	 		return pb;
		}  
}
