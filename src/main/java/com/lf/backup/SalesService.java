/*
 * Builds and runs SQL for sales orders and customers against xs_xsd, xs_xsd_sub, xs_kh and the
 * ledger tables kc_ch_mxz, xs_kh_mxz and sz_lsz, reading values straight from the request. A save
 * runs saveNewSale or updateSale, then loadParams, which fills the static params and detailRows
 * arrays, then saveSale. saveSale appends every statement (auto-created customer and products,
 * order header, cash entry, customer ledger, stock ledger, order lines) to one buffer and runs it
 * with a single UpdateExecutor call; an update first appends saleDeleteSql, so the old rows go in
 * the same batch. The list methods share one pattern: a row query and a sum query with the same
 * filters, the first paged through SqlExecutor.queryPage, both returned in an ObjPageBean.
 * Customer edits copy the name and zjm into sale, stock and cash tables, and rethrow lets checked
 * exceptions leave methods that declare none.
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
 * All members are static; the only state shared between calls is params and detailRows, which
 * loadParams writes and saveSale reads, so those two must run in that order for each save.
 */
public class SalesService {

	//销售单参数index从0开始依次为
	//
	//id ,xslx   销售类型  0：销售出库  1：销售退货  
	//客户id kh_id
	//客户kh
	//单据号xsdh 根据销售日期动态生成
	//销售日期xsrq	
	//
	//联系人lxr

	//合计金额zje 
	//折扣zk 
	//折后总金额zhje 
	//其他费用 yunfei 
	//应收合计 yshj 
	//实收金额 bcsk 
	//
	//录入人lrrid 
	//录入人lrr 
	//录入时间lrsj 程序中生成
	//修改人id xgrid 
	//修改人xgr 修改时间xgsj
	private static String[] params=new String[23];

	/**
	 * Line items from the last loadParams call, flattened eight strings per line in the order id,
	 * chbm, chmc, dw, sl, dj, je, bz. saveSale walks it with a stride of 8, so a three-line order
	 * has length 24.
	 */
	private static String[] detailRows=null;




	/**
	 * Loads the request, then saves under a new id made of "xs" plus Util.getSequence() and
	 * returns that id. Because the method is synchronized, the class lock is held from loadParams
	 * through saveSale, so another synchronized save cannot refill params in between.
	 */
	public static synchronized String saveNewSale(HttpServletRequest request){

		loadParams(request);
		return saveSale(request,"xs"+Util.getSequence()); 

	}

	/**
	 * Same load-then-save sequence as saveNewSale, but keeps the request id, so saveSale finds the
	 * existing order and deletes its rows before inserting the new ones. The id check comes after
	 * loadParams, but a blank id throws before anything is written.
	 */
	public static synchronized String updateSale(HttpServletRequest request){

		loadParams(request);
		String id=sqlValue(request.getParameter("id"));
		if(Util.isBlankString(id)) throw rethrow(new Exception("传入参数错误！"));

		//先删除，再插入
		return saveSale(request,id);

	}

	/**
	 * 保存销售单,修改时先删除原来的,再新增
	 * @param request, Page request  
	 **/
	@SneakyThrows
	private static String saveSale(HttpServletRequest request,String id){

		// Every statement below is appended here and executed once at the end. Nothing reaches the
		// database before the final executeUpdate, so each lookup in this method sees only rows
		// that existed before the call.
		StringBuffer sql=new StringBuffer();

		String khid="",khzjm="";

		// The customer is matched by name (params[3]), not by kh_id. A name not yet in xs_kh
		// creates a customer on the fly, with lxr, lxdh, yb and dz taken from the order and the
		// entering user from params[14] and params[15].
		String[] t_kh=SqlExecutor.query("select id,khzjm from xs_kh where khmc='"+params[3]+"'"); 
		if(t_kh==null||t_kh.length==0){//如果客户不存在，则新建客户

			khid="kh"+Util.getSequence();
			sql.append(" insert into xs_kh (id,khmc,lxr,lxdh,yb,dz,dzyj,bz,csqk,dqqk,lrrid,lrr,lrsj,xgrid,xgr,xgsj ,zt, khzjm) values(");
			sql.append("'"+khid+"',");						
			sql.append("'"+params[3]+"',");
			sql.append("'"+params[6]+"',");
			sql.append("'"+params[7]+"',");
			sql.append("'"+params[8]+"',");
			sql.append("'"+params[9]+"',");
			sql.append("'',");//dzyj
			sql.append("'',");
			sql.append("'0',");
			sql.append("'0',");
			sql.append("'"+params[14]+"',");
			sql.append("'"+params[15]+"',");
			sql.append("'"+Util.getDateTime()+"',");
			sql.append("'',");
			sql.append("'',");
			sql.append("'',");
			sql.append("'1',");
			// khzjm comes from name, contact and address joined by commas; the same value is
			// copied onto the order header further down.
			khzjm=Util.getZjm(params[3]+","+params[6]+","+params[9]+",");
			sql.append("'"+khzjm+"') ");

			//新增客户的期初帐,零售客户不独立记账
			if(!params[3].equalsIgnoreCase("零售客户")) {

				// Opening 'qc' ledger row for the new customer with zero amounts; the customer
				// named "零售客户" gets none here and no sale ledger row below.
				String khmx_id="khmx"+Util.getSequence();
				sql.append(" insert into xs_kh_mxz(id,kh_id,ywlx,rq,dh,dj_id,kdr,ysk,sk,ye,sx) values (");
				sql.append("'"+khmx_id+"',");
				sql.append("'"+khid+"',");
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
		else{

			// Existing customer: its id and stored khzjm are reused, and its other fields are not
			// changed from the order.
			khid=	t_kh[0];
			khzjm=	t_kh[1];
		}		

		String[] t_old=SqlExecutor.queryParams("select xsdh,xsrq from xs_xsd where id=?",new String[][]{{"String",id}});
		// The old order number is kept only when the stored xsrq equals the submitted one. A new
		// order, or an edit that changes the date, gets a number generated for the new date by
		// nextSaleNumber.
		String dh=(t_old!=null&&t_old.length>=2&&params[5].equals(t_old[1]))?t_old[0]:SalesService.nextSaleNumber(params[5]);
		// The deletes are placed before the inserts in the same buffer, so rewriting an order
		// under the same id removes its old header, lines and ledger rows first instead of leaving
		// duplicates.
		if(t_old!=null&&t_old.length>0) sql.append(saleDeleteSql(id));
		sql.append(" insert into xs_xsd(id,xslx,xsdh,xsrq,kh_id,kh,khzjm,lxr ,lxdh,yb,dz,bz,zje,zk ,zhje,yunfei,yshj,bcsk,wsk,lrrid,lrr,lrsj,xgrid,xgr,xgsj) values (");
		sql.append("'"+id+"',");
		sql.append("'"+params[1]+"',");//xslx
		sql.append("'"+dh+"',");
		sql.append("'"+params[5]+"',");
		sql.append("'"+khid+"',");
		sql.append("'"+params[3]+"',");//kh		
		sql.append("'"+khzjm+"',");//khzjm
		sql.append("'"+params[6]+"',");//lxr
		sql.append("'"+params[7]+"',");//lxdh
		sql.append("'"+params[8]+"',");//yb
		sql.append("'"+params[9]+"',");//dz
		sql.append("'"+params[16]+"',");//bz
		sql.append("'"+params[10]+"',");//zje
		sql.append("'"+params[11]+"',");//zk
		sql.append("'"+params[12]+"',");//zhje
		sql.append("'"+params[21]+"',");//yunfei
		sql.append("'"+params[22]+"',");//yshj
		sql.append("'"+params[13]+"',");//bcsk
		// wsk is yshj minus bcsk: yshj 500 with bcsk 300 stores 200.
		sql.append("'"+String.valueOf(Util.doubleValue(params[22])-Util.doubleValue(params[13]))+"',");//wsk
		sql.append("'"+params[14]+"',");//lrrid
		sql.append("'"+params[15]+"',");//lrr
		sql.append("'"+Util.getDateTime()+"',");
		sql.append("'"+params[17]+"',");//xgrid
		sql.append("'"+params[18]+"',");//xgr
		sql.append("'"+params[20]+"')"); //xgsj

		//如果当场现款，写帐
		if(Util.doubleValue(params[13])>0) {

			// A cash entry in sz_lsz is written only when bcsk is above zero. Its sx value is the
			// sale date followed by the new entry id, so entries sort by date first.
			String szid="sz"+Util.getSequence();
			String lsh=params[5]+szid;
			String yse="0";
			sql.append(" insert into sz_lsz(id,ywlx,rq,dh,dj_id,wldwid,wldw,szxmid,szxm,sr,zc,ye,kdrid,kdr,sx,wldwzjm) values (");
			sql.append("'"+szid+"',");
			sql.append("'xs',");
			sql.append("'"+params[5]+"',");

			sql.append("'"+dh+"',");
			sql.append("'"+id+"',");
			sql.append("'"+khid+"',");
			sql.append("'"+params[3]+"',");
			sql.append("'0001',");//固定的销售科目
			sql.append("'销售收入',");//固定的销售科目
			sql.append("'"+params[13]+"',");
			sql.append("'0',");
			sql.append("'"+yse+"',");
			sql.append("'"+params[14]+"',");
			sql.append("'"+params[15]+"',");
			sql.append("'"+lsh+"', ");
			String szid_zjm=Util.getZjm(params[3]+",销售收入,"+params[15]+",");
			sql.append("'"+szid_zjm+"') ");
		}



		//increase  xs_kh_mxz

		String khmxid="khmx"+Util.getSequence();
		// sx for the customer ledger is xsrq followed by the ledger id. listCustomerLedger sorts
		// by this column, so rows come out by sale date and then by id within a day.
		String khmxsx=params[5]+khmxid;
		if(!params[3].equalsIgnoreCase("零售客户")) { 
			String ye="0";//客户余额
			sql.append(" insert into xs_kh_mxz(id,kh_id,ywlx,rq,dh,dj_id,kdr,ysk,sk,ye,sx) values (");
			sql.append("'"+khmxid+"',");
			sql.append("'"+khid+"',");
			sql.append("'xs',");
			sql.append("'"+params[5]+"',");
			sql.append("'"+dh+"',");
			sql.append("'"+id+"',");	
			sql.append("'"+params[15]+"',");
			sql.append("'"+params[22]+"',");//应收合计
			sql.append("'"+params[13]+"',");//实收金额
			sql.append("'"+ye+"',");
			sql.append("'"+khmxsx+"') ");
		}

		// Products inserted earlier in this same save, keyed by chmc. Their inserts have not run
		// yet, so the kc_ch lookup would miss them; without this map two lines naming the same new
		// product would each insert it under a different id.
		HashMap<String,String[]> newProducts=new HashMap<String,String[]>();
		for(int i=0;i<detailRows.length;i+=8){

			String xsdid_sub="";
			String chbm=detailRows[i+1]; 
			String chzjm="";

			String ch_id="";
			String ch_dj="";//零售价：零售客户取本次单价，批发客户为0
			if(params[3].equals("零售客户"))
				ch_dj=detailRows[i+5];
			else 
				ch_dj="0";
			String ch_pfj="";//批发价：批发客户取本次单价，零售客户为0
			if(params[3].equals("零售客户"))
				ch_pfj="0";
			else 
				ch_pfj=detailRows[i+5];



			//获取产品对应id,不存在则保存
			String[] t_ch=newProducts.containsKey(detailRows[i+2])?newProducts.get(detailRows[i+2]):SqlExecutor.query("select id,chbm,chzjm,lsj,pfj,jhj,cskc from kc_ch where chmc='"+detailRows[i+2]+"'"); 
			if(t_ch==null||t_ch.length==0){

				// A new product gets this line's dj as lsj or pfj, depending on the customer, plus
				// zero purchase price and zero opening stock. An opening 'qc' stock-ledger row is
				// added for it.
				ch_id="ch"+Util.getSequence();
				chzjm=Util.getZjm(detailRows[i+2]);	
				String jhj="0";
				String cskc="0";
				sql.append(" insert into kc_ch (id,hpfl_id,hpfl,chbm,chmc,dw,lsj,pfj,jhj,bz,cskc ,dqkc,jcdj ,jcje,lrrid,lrr,lrsj,xgrid,xgr,xgsj,zt,chzjm ) values(");
				sql.append("'"+ch_id+"',");
				sql.append("'',");
				sql.append("'',");
				sql.append("'"+chbm+"',");
				sql.append("'"+detailRows[i+2]+"',");
				sql.append("'"+detailRows[i+3]+"',");
				sql.append("'"+ch_dj+"',");//零售价
				sql.append("'"+ch_pfj+"',");//批发价
				sql.append("'"+jhj+"',");//进货价
				sql.append("'"+detailRows[i+7]+"',");
				sql.append("'0',");
				sql.append("'0',");
				sql.append("'0',");
				sql.append("'0',");
				sql.append("'"+params[14]+"',");
				sql.append("'"+params[15]+"',");
				sql.append("'"+Util.getDateTime()+"',");
				sql.append("'',");
				sql.append("'',");
				sql.append("'',");
				sql.append("'1',");
				sql.append("'"+chzjm+"') ");


				//increase 
				String tchmx_id="0"+Util.getSequence();//产品期初帐id
				String tchmxsx="00000000";//排序字段

				String csrkdj=jhj;//期初单价，取进货价

				String csrksl=cskc;//初始库存
				// csrkje is cskc times jhj; both are "0" on this path, so the opening amount is 0.
				String csrkje=String.valueOf(Util.doubleValue(cskc)*Util.doubleValue(jhj));//初始金额

				sql.append(" insert into kc_ch_mxz(id,ch_id,ywlx,rq,dh,dj_id,wldwid,wldw,rksl ,rkdj,rkje,cksl,ckdj,ckje,jcsl,jcdj,jcje,sx) values (");
				sql.append("'"+tchmx_id+"',");
				sql.append("'"+ch_id+"',");
				sql.append("'qc',");	
				sql.append("'',");
				sql.append("'',");
				sql.append("'',");
				sql.append("'',");
				sql.append("'',");
				sql.append("'0',");	
				sql.append("'0',");	
				sql.append("'0',");
				sql.append("'0',");	
				sql.append("'0',");
				sql.append("'0',");
				sql.append("'"+csrksl+"',");
				sql.append("'"+csrkdj+"',");
				sql.append("'"+csrkje+"',");

				sql.append("'"+tchmxsx+"') ");
				newProducts.put(detailRows[i+2], new String[]{ch_id,chbm,chzjm,ch_dj,ch_pfj,jhj,cskc});

			}
			else{

				// For an existing product, the stored chbm and chzjm replace the submitted ones on
				// the order line, so lines stay consistent with kc_ch.
				ch_id=t_ch[0];
				chbm=t_ch[1];
				chzjm=t_ch[2];

				String chydj=t_ch[5];
				String yckc=t_ch[6];

				//零售客户在零售价为0时用本次单价更新零售价，批发客户在批发价为0时用本次单价更新批发价
				if(params[3].equals("零售客户")){

					// jhj here is read from t_ch[3], the lsj column; below it is read from
					// t_ch[4], the pfj column. The price is updated only when the stored value
					// parses to 0 as an int.
					int jhj=Util.intValue(t_ch[3]);
					if(jhj==0)
						sql.append("update kc_ch set lsj='"+detailRows[i+5]+"' where chmc='"+detailRows[i+2]+"'");

				}
				else{

					int jhj=Util.intValue(t_ch[4]);
					if(jhj==0)
						sql.append("update kc_ch set pfj='"+detailRows[i+5]+"' where chmc='"+detailRows[i+2]+"'");

				}

			}

			
			/*
			 销售单支持临时新商品，如果系统中还没有的话,在商品表中，就插入新的商品记录
			 */

			//销售库存
			String kcid="chmx1"+Util.getSequence();
			// Stock ledger sx: xsrq, then "1", then the row id, so these rows sort by sale date
			// like the other ledgers.
			String kcsx=params[5]+"1"+kcid;

			sql.append(" insert into kc_ch_mxz(id,ch_id,ywlx,rq,dh,dj_id,wldwid,wldw,rksl ,rkdj,rkje,cksl,ckdj,ckje,jcsl,jcdj,jcje,sx) values (");
			sql.append("'"+kcid+"',");
			sql.append("'"+ch_id+"',");
			sql.append("'xs',");
			sql.append("'"+params[5]+"',");
			sql.append("'"+dh+"',");
			sql.append("'"+id+"',");
			sql.append("'"+khid+"',");
			sql.append("'"+params[3]+"',");
			sql.append("'"+0+"',");//rksl
			sql.append("'"+0+"',");//rkdj
			sql.append("'"+0+"',");//rkje

			// Only the outgoing quantity cksl comes from the line; every price, amount and balance
			// column of this stock row is written as 0.
			sql.append("'"+detailRows[i+4]+"',");//cksl
			sql.append("'"+0+"',");//ckdj
			sql.append("'"+0+"',");//ckje 

			//jcsl,jcdj,jcje写0

			sql.append("'"+0+"',");
			sql.append("'"+0+"',");
			sql.append("'"+0+"',");
			sql.append("'"+kcsx+"') ");


			//子表

			sql.append(" insert into xs_xsd_sub(id,fid,ch_id,chbm,chmc,chzjm,dw,sl,dj,je,bz,zk,zhje,cbdj,cbje,lr) values (");
			// The line id is a bare sequence value without the prefixes used for the other ids.
			sql.append("'"+Util.getSequence()+"',");
			sql.append("'"+id+"',");
			sql.append("'"+ch_id+"',");
			sql.append("'"+chbm+"',");
			sql.append("'"+detailRows[i+2]+"',");//mc
			sql.append("'"+chzjm+"',");
			sql.append("'"+detailRows[i+3]+"',");//unit
			sql.append("'"+detailRows[i+4]+"',");//sl
			sql.append("'"+detailRows[i+5]+"',");//dj
			sql.append("'"+detailRows[i+6]+"',");//je
			sql.append("'"+detailRows[i+7]+"',");//bz

			sql.append("'"+params[11]+"',");//主表zk
			// The line's zhje is je scaled by the header zk read as a percentage: je 200 with zk
			// 90 gives 180, and the default zk of 100 leaves je unchanged.
			sql.append("'"+String.valueOf(Util.doubleValue(detailRows[i+6])*Util.doubleValue(params[11])/100)+"',");//商品金额*主表zk/100

			sql.append("'"+0+"',");//cbdj
			sql.append("'"+0+"',");//cbje
			sql.append("'"+0+"')");//lr	

		}

		//执行sql
		UpdateExecutor.executeUpdate(sql.toString());;

		// Returns the id it was given, which the synchronized callers pass back to their own
		// callers.
		return id;

	}

	/**
	 * 删除销售单及相关帐目
	 * @param request, Page request  
	 **/
	public static void deleteSale(HttpServletRequest request){

		// A missing id becomes an empty string, and the delete statements then run with that
		// value.
		String id = request.getParameter("id")==null?"":Util.checkForSql(request.getParameter("id"));
		deleteSaleRecords(id);

	}
	
	/**
	 * Runs the delete batch on its own, outside any save.
	 */
	private static void deleteSaleRecords(String id){

		UpdateExecutor.executeUpdate(saleDeleteSql(id));

	}

	/**
	 * Builds, without running, the deletes for one order: header, cash entries, customer ledger
	 * rows, lines and stock ledger rows, each matched on the order id. Customers and products that
	 * the sale created are left in place.
	 */
	private static String saleDeleteSql(String id){

		StringBuffer sql=new StringBuffer();

		//删除销售单记录
		sql.append(" delete from xs_xsd where id='"+id+"'");

		//删除收入帐
		sql.append(" delete from sz_lsz where dj_id='"+id+"' ");

		//删除客户销售帐
		sql.append(" delete from xs_kh_mxz where dj_id='"+id+"' ");



		//商品的销售帐
		sql.append(" delete from xs_xsd_sub where fid='"+id+"' ");

		//删除库存明帐
		sql.append(" delete from kc_ch_mxz where dj_id='"+id+"' ");


		return sql.toString();

	}


	/**
	 * Copies the request into params, in the index order described on that field, and into
	 * detailRows. Missing text becomes "", missing amounts "0", a missing xslx "0" and a missing
	 * zk "100"; amounts that are present are reparsed through Util.doubleValue.
	 */
	public static void loadParams(HttpServletRequest request){

		params[0] = request.getParameter("id")==null?"":request.getParameter("id");
		params[1] = request.getParameter("xslx")==null?"0":request.getParameter("xslx");
		params[2] = request.getParameter("kh_id")==null?"":request.getParameter("kh_id");
		params[3] = request.getParameter("kh")==null?"":request.getParameter("kh");
		params[4] = request.getParameter("xsdh")==null?"":request.getParameter("xsdh");
		params[5] = request.getParameter("xsrq")==null?"":request.getParameter("xsrq");
		params[6] = request.getParameter("lxr")==null?"":request.getParameter("lxr");

		params[7] = request.getParameter("lxdh")==null?"":request.getParameter("lxdh");
		params[8] = request.getParameter("yb")==null?"":request.getParameter("yb");
		params[9] = request.getParameter("dz")==null?"":request.getParameter("dz");
		params[10] = request.getParameter("zje")==null?"0":String.valueOf(Util.doubleValue(request.getParameter("zje")));
		params[11] = request.getParameter("zk")==null?"100":String.valueOf(Util.doubleValue(request.getParameter("zk")));
		params[12] = request.getParameter("zhje")==null?"0":String.valueOf(Util.doubleValue(request.getParameter("zhje")));//折后金额

		params[13] = request.getParameter("bcsk")==null?"0":String.valueOf(Util.doubleValue(request.getParameter("bcsk")));//实收金额

		params[14] = request.getParameter("lrrid")==null?"":request.getParameter("lrrid");
		params[15] = request.getParameter("lrr")==null?"":request.getParameter("lrr");
		params[16] = request.getParameter("bz")==null?"":request.getParameter("bz");

		params[17] = request.getParameter("xgrid")==null?"":request.getParameter("xgrid");
		params[18] = request.getParameter("xgr")==null?"":request.getParameter("xgr");
		params[19] = request.getParameter("lrsj")==null?"":request.getParameter("lrsj");
		params[20] = request.getParameter("xgsj")==null?"":request.getParameter("xgsj");

		params[21] = request.getParameter("yunfei")==null?"0":String.valueOf(Util.doubleValue(request.getParameter("yunfei")));//运费金额
		params[22] = request.getParameter("yshj")==null?"0":String.valueOf(Util.doubleValue(request.getParameter("yshj")));//应收合计


		// _xs_add_sub_maxcount sets how many numbered line slots to scan. Slots whose chmc is
		// missing or whitespace are skipped, so a count of 3 with slot 1 empty yields 16 strings.
		int count=Util.intValue(request.getParameter("_xs_add_sub_maxcount")==null?"0":request.getParameter("_xs_add_sub_maxcount"));	
		ArrayList t=new ArrayList();
		for (int i = 0; i <count; i++) {		

			String temp="";
			temp=request.getParameter("_xs_add_sub_chmc_"+i)==null?"":request.getParameter("_xs_add_sub_chmc_"+i);
			if(temp.trim().length()>0){

				// Within a kept line, any missing field defaults to "0", including text fields
				// such as dw and bz.
				t.add(request.getParameter("_xs_add_sub_id_"+i)==null?"0":request.getParameter("_xs_add_sub_id_"+i));
	            				t.add(request.getParameter("_xs_add_sub_chbm_"+i)==null?"0":request.getParameter("_xs_add_sub_chbm_"+i));
	            				t.add(request.getParameter("_xs_add_sub_chmc_"+i)==null?"0":request.getParameter("_xs_add_sub_chmc_"+i));
	            				t.add(request.getParameter("_xs_add_sub_dw_"+i)==null?"0":request.getParameter("_xs_add_sub_dw_"+i));
	            				t.add(request.getParameter("_xs_add_sub_sl_"+i)==null?"0":String.valueOf(Util.doubleValue(request.getParameter("_xs_add_sub_sl_"+i))));
	            				t.add(request.getParameter("_xs_add_sub_dj_"+i)==null?"0":String.valueOf(Util.doubleValue(request.getParameter("_xs_add_sub_dj_"+i))));     
	            				t.add(request.getParameter("_xs_add_sub_je_"+i)==null?"0":String.valueOf(Util.doubleValue(request.getParameter("_xs_add_sub_je_"+i))));
	            				t.add(request.getParameter("_xs_add_sub_bz_"+i)==null?"0":request.getParameter("_xs_add_sub_bz_"+i));
			}						

		}

		// The list is raw, so toArray needs the typed array argument to return a String[].
		detailRows=(String[])t.toArray(new String[t.size()]);
		
		// Every header value and every line value goes through Util.checkForSql before saveSale
		// concatenates it into SQL.
		for (int i = 0; i <params.length; i++) {
			
			params[i]=Util.checkForSql(params[i]);
            
        }
		
		for (int i = 0; i <detailRows.length; i++) {
			
			detailRows[i]=Util.checkForSql(detailRows[i]);
            
        }
		
	}

	/**
	 * Numbers have the form "XS", then xsrq with dashes removed, then a serial of at least four
	 * digits. The next serial comes from the highest number already stored for that xsrq.
	 */
	private static String nextSaleNumber(String xsrq){

		String[] t=SqlExecutor.query("select max(xsdh)" +
				" from xs_xsd where xsrq='"+xsrq+"'");

		if(t!=null&&t.length==1&&t[0].length()>0){


			// substring(10) skips "XS" plus the dash-free date when that date is eight characters
			// long, leaving the serial. A max number ending in 0041 gives 41, which becomes 42 and
			// is padded with two zeros to 0042; past 9999 no zeros are added and the serial grows
			// to five digits.
			int serial=Util.intValue(t[0].substring(10));
			String zeros="";
			serial++;
			for (int i = 0; i <4-String.valueOf(serial).length(); i++) {
				zeros=zeros+"0";
			}

			return "XS"+xsrq.replaceAll("-", "")+zeros+String.valueOf(serial);

		}else{
			// No usable number exists for that date, so the serial starts at 0001.
			return "XS"+xsrq.replaceAll("-", "")+"0001";	
		}
	}



	/**
	 * Pages order headers using the date range, keyword, type and ordering options from the
	 * request, and returns the page rows plus column totals.
	 */
	public static ObjPageBean listSales(HttpServletRequest request,String rowsOfPages, boolean downloadAllPage) {

		ObjPageBean op = new ObjPageBean();
		op.rows = Util.intValue(rowsOfPages); //每页行数
		// If allpage is present, it overrides rowsOfPages so that every match lands on a single
		// page.
		if (request.getParameter("allpage") != null) {
			op.rows=999999999;//表示全部查出来
		}
		op.cols=1;

		//分页查询的.2个必须的参数
		//一个参数是start_page,可以不输,默认为1
		//一个参数是sum_count,不输时为-1
		op.start_page = request.getParameter("start_page")==null?1:Integer.valueOf(request.getParameter("start_page")).intValue(); 
		op.sum_count = request.getParameter("sum_count") == null ? -1 : Integer.valueOf(request.getParameter("sum_count")).intValue();

		StringBuffer sql = new StringBuffer();
		StringBuffer sqlSum = new StringBuffer();

		// downloadAllPage selects the full header column list; otherwise a shorter list is used.
		if(downloadAllPage){//查询全部字段

			op.resultCols=26;		
			sql.append(" select distinct top 999999 a.id,a.xslx,a.xsdh,a.xsrq,a.kh_id,a.kh,a.khzjm,a.lxr,a.lxdh,a.yb,a.dz,a.bz,a.zje,a.zk ,a.zhje ,a.bcsk,a.wsk,a.lrrid,a.lrr,a.lrsj,a.xgrid,a.xgr,a.xgsj,a.yunfei,a.yshj from xs_xsd a where 1=1 ");
		}

		else{

			op.resultCols=14;
			sql.append(" select distinct top 999999 a.id,a.xslx,a.xsdh,a.kh,a.kh_id,a.zhje,a.lrr,a.xsrq,a.zje,a.bcsk,a.bz,a.yunfei,a.yshj from xs_xsd a where 1=1 ");

		}

		// The sum query gets the same filters as the row query but no ordering or paging, so its
		// totals cover every matching order, not only the current page.
		sqlSum.append("select sum(zhje),sum(zje),sum(bcsk),sum(yunfei),sum(yshj) from xs_xsd a where 1=1 ");

		if(!Util.isBlankString(request.getParameter("rq1"))){
			sql.append(" and a.xsrq>='"+sqlValue(request.getParameter("rq1"))+"' ");
			sqlSum.append(" and a.xsrq>='"+sqlValue(request.getParameter("rq1"))+"' ");
		}

		if(!Util.isBlankString(request.getParameter("rq2"))){
			sql.append(" and a.xsrq<='"+sqlValue(request.getParameter("rq2"))+"' ");
			sqlSum.append(" and a.xsrq<='"+sqlValue(request.getParameter("rq2"))+"' ");
		}

		String  keywords=sqlValue(request.getParameter("keywords"));
		if(!Util.isBlankString(keywords))
			keywords=keywords.trim();

		if(!Util.isBlankString(keywords)){

			// A keyword matches header text columns, or a line's chbm, chmc, chzjm or bz through
			// subqueries on xs_xsd_sub. Because of distinct and the subqueries, an order appears
			// once however many of its lines match.
			sql.append(" and (a.xsdh like '%"+keywords+"%' ");
			sql.append(" or a.kh like '%"+keywords+"%' ");
			sql.append(" or a.khzjm like '%"+keywords+"%' ");
			sql.append(" or a.lxr like '%"+keywords+"%' ");
			sql.append(" or a.lxdh like '%"+keywords+"%' ");
			sql.append(" or a.yb like '%"+keywords+"%' ");
			sql.append(" or a.dz like '%"+keywords+"%' ");
			sql.append(" or a.bz like '%"+keywords+"%' ");
			sql.append(" or a.lrr like '%"+keywords+"%' ");

			sql.append(" or id in (select fid from xs_xsd_sub b where b.chbm like '%"+keywords+"%') ");
			sql.append(" or id in (select fid from xs_xsd_sub b where b.chmc like '%"+keywords+"%') ");
			sql.append(" or id in (select fid from xs_xsd_sub b where b.chzjm like '%"+keywords+"%') ");
			sql.append(" or id in (select fid from xs_xsd_sub b where b.bz like '%"+keywords+"%') )");

			sqlSum.append(" and (a.xsdh like '%"+keywords+"%' ");
			sqlSum.append(" or a.kh like '%"+keywords+"%' ");
			sqlSum.append(" or a.khzjm like '%"+keywords+"%' ");
			sqlSum.append(" or a.lxr like '%"+keywords+"%' ");
			sqlSum.append(" or a.lxdh like '%"+keywords+"%' ");
			sqlSum.append(" or a.yb like '%"+keywords+"%' ");
			sqlSum.append(" or a.dz like '%"+keywords+"%' ");
			sqlSum.append(" or a.bz like '%"+keywords+"%' ");
			sqlSum.append(" or a.lrr like '%"+keywords+"%' ");

			sqlSum.append(" or id in (select fid from xs_xsd_sub b where b.chbm like '%"+keywords+"%') ");
			sqlSum.append(" or id in (select fid from xs_xsd_sub b where b.chmc like '%"+keywords+"%') ");
			sqlSum.append(" or id in (select fid from xs_xsd_sub b where b.chzjm like '%"+keywords+"%') ");
			sqlSum.append(" or id in (select fid from xs_xsd_sub b where b.bz like '%"+keywords+"%') )");

		}

		// The xslx filter applies only when exactly one of xsck and xsth is set; with both or
		// neither, both types stay in the list.
		if(Util.isBlankString(request.getParameter("xsck"))&&!Util.isBlankString(request.getParameter("xsth")))
		{
			sql.append(" and a.xslx='1' ");
			sqlSum.append(" and a.xslx='1' ");
		}
		else if(!Util.isBlankString(request.getParameter("xsck"))&&Util.isBlankString(request.getParameter("xsth")))
		{
			sql.append(" and a.xslx='0' ");
			sqlSum.append(" and a.xslx='0' ");
		}


		// ordertype 1 and any unknown or missing value sort by newest date first, 2 by oldest
		// first, and 3 and 4 by yshj descending or ascending.
		String ordertype = request.getParameter("ordertype");
		if ( ordertype!= null && ordertype.equals("1")) {
			sql.append(" order by a.xsrq desc,a.id desc ");		      
		}
		else if ( ordertype!= null && ordertype.equals("2")) {
			sql.append(" order by a.xsrq asc,a.id asc ");		      
		}
		else if ( ordertype!= null && ordertype.equals("3")) {
			sql.append(" order by a.yshj desc ");		      
		}
		else if ( ordertype!= null && ordertype.equals("4")) {
			sql.append(" order by a.yshj asc ");		      
		}else{
			sql.append(" order by a.xsrq desc,a.id desc ");
		}

		String[][] t = null;  

		// t[0][0] holds the total match count and t[1] the rows of the requested page.
		t=SqlExecutor.queryPage(sql.toString(),op.start_page,op.rows);

		op.sum_count=Util.intValue(t[0][0]);
		op.r=t[1];	

		op.rSum=SqlExecutor.query(sqlSum.toString());		

		return op;

	}

	/**
	 * Same pattern as listSales, but joins lines to headers, so each result row is one order line.
	 * Keywords match the line columns directly, are not trimmed here, and the totals sum sl, je
	 * and line zhje.
	 */
	public static ObjPageBean listSaleItems(HttpServletRequest request,String rowsOfPages, boolean downloadAllPage) {

		ObjPageBean op = new ObjPageBean();
		op.rows = Util.intValue(rowsOfPages); //每页行数
		if (request.getParameter("allpage") != null) {
			op.rows=999999999;//表示全部查出来
		}
		op.cols=1;

		//分页查询的.2个必须的参数
		//一个参数是start_page,可以不输,默认为1
		//一个参数是sum_count,不输时为-1
		op.start_page = request.getParameter("start_page")==null?1:Integer.valueOf(request.getParameter("start_page")).intValue(); 
		op.sum_count = request.getParameter("sum_count") == null ? -1 : Integer.valueOf(request.getParameter("sum_count")).intValue();

		StringBuffer sql = new StringBuffer();
		StringBuffer sqlSum = new StringBuffer();

		if(downloadAllPage){//查询全部字段

			op.resultCols=34;		
			sql.append(" select top 999999 b.id,a.xslx,a.xsdh,a.xsrq,a.kh_id,a.kh,a.khzjm,a.lxr,a.lxdh,a.yb,a.dz,a.bz,a.zje,a.zk ,a.zhje ,a.bcsk,a.wsk,a.lrrid,a.lrr,a.lrsj,a.xgrid,a.xgr,a.xgsj,b.ch_id,b.chbm,b.chmc,b.dw,b.sl,b.dj,b.je,b.zk sub_zk,b.zhje sub_zhje,b.bz sub_bz from xs_xsd a,xs_xsd_sub b where a.id=b.fid ");
		}

		else{

			op.resultCols=18;
			sql.append(" select top 999999  b.id,a.xslx,a.xsdh,a.kh,a.kh_id,a.zhje,a.lrr,a.xsrq,a.zje,a.bcsk,b.ch_id,b.chmc,b.dw,b.sl,b.dj,b.je,b.bz from xs_xsd a,xs_xsd_sub b where a.id=b.fid ");

		}

		sqlSum.append("select sum(b.sl),sum(b.je),sum(b.zhje) from xs_xsd a,xs_xsd_sub b where a.id=b.fid ");

		if(!Util.isBlankString(request.getParameter("rq1"))){
			sql.append(" and a.xsrq>='"+sqlValue(request.getParameter("rq1"))+"' ");
			sqlSum.append(" and a.xsrq>='"+sqlValue(request.getParameter("rq1"))+"' ");
		}

		if(!Util.isBlankString(request.getParameter("rq2"))){
			sql.append(" and a.xsrq<='"+sqlValue(request.getParameter("rq2"))+"' ");
			sqlSum.append(" and a.xsrq<='"+sqlValue(request.getParameter("rq2"))+"' ");
		}

		String  keywords=sqlValue(request.getParameter("keywords"));
		if(!Util.isBlankString(keywords)){

			sql.append(" and (a.xsdh like '%"+keywords+"%' ");
			sql.append(" or a.kh like '%"+keywords+"%' ");
			sql.append(" or a.khzjm like '%"+keywords+"%' ");
			sql.append(" or a.lxr like '%"+keywords+"%' ");
			sql.append(" or a.lxdh like '%"+keywords+"%' ");
			sql.append(" or a.yb like '%"+keywords+"%' ");
			sql.append(" or a.dz like '%"+keywords+"%' ");
			sql.append(" or a.bz like '%"+keywords+"%' ");
			sql.append(" or a.lrr like '%"+keywords+"%' ");

			sql.append(" or b.chbm like '%"+keywords+"%' ");
			sql.append(" or b.chmc like '%"+keywords+"%' ");
			sql.append(" or b.chzjm like '%"+keywords+"%' ");
			sql.append(" or b.bz like '%"+keywords+"%' )");

			sqlSum.append(" and (a.xsdh like '%"+keywords+"%' ");
			sqlSum.append(" or a.kh like '%"+keywords+"%' ");
			sqlSum.append(" or a.khzjm like '%"+keywords+"%' ");
			sqlSum.append(" or a.lxr like '%"+keywords+"%' ");
			sqlSum.append(" or a.lxdh like '%"+keywords+"%' ");
			sqlSum.append(" or a.yb like '%"+keywords+"%' ");
			sqlSum.append(" or a.dz like '%"+keywords+"%' ");
			sqlSum.append(" or a.bz like '%"+keywords+"%' ");
			sqlSum.append(" or a.lrr like '%"+keywords+"%' ");

			sqlSum.append(" or b.chbm like '%"+keywords+"%' ");
			sqlSum.append(" or b.chmc like '%"+keywords+"%' ");
			sqlSum.append(" or b.chzjm like '%"+keywords+"%' ");
			sqlSum.append(" or b.bz like '%"+keywords+"%' )");

		}

		if(Util.isBlankString(request.getParameter("xsck"))&&!Util.isBlankString(request.getParameter("xsth")))
		{
			sql.append(" and a.xslx='1' ");
			sqlSum.append(" and a.xslx='1' ");
		}
		else if(!Util.isBlankString(request.getParameter("xsck"))&&Util.isBlankString(request.getParameter("xsth")))
		{
			sql.append(" and a.xslx='0' ");
			sqlSum.append(" and a.xslx='0' ");
		}

		String ordertype = request.getParameter("ordertype");
		if ( ordertype!= null && ordertype.equals("1")) {
			sql.append(" order by a.xsrq desc,a.id desc ");		      
		}
		else if ( ordertype!= null && ordertype.equals("2")) {
			sql.append(" order by a.xsrq asc,a.id asc ");		      
		}
		else if ( ordertype!= null && ordertype.equals("3")) {
			// ordertype 3 to 6 sort by line amount je or quantity sl, descending then ascending.
			sql.append(" order by b.je desc ");		      
		}
		else if ( ordertype!= null && ordertype.equals("4")) {
			sql.append(" order by b.je asc ");		      
		}
		else if ( ordertype!= null && ordertype.equals("5")) {
			sql.append(" order by b.sl desc ");		      
		}
		else if ( ordertype!= null && ordertype.equals("6")) {
			sql.append(" order by b.sl asc ");		      
		}
		else{
			sql.append(" order by a.xsrq desc,a.id desc ");			
		}

		String[][] t = null;  

		t=SqlExecutor.queryPage(sql.toString(),op.start_page,op.rows);

		op.sum_count=Util.intValue(t[0][0]);
		op.r=t[1];	

		op.rSum=SqlExecutor.query(sqlSum.toString());		

		return op;

	}


	/**
	 * Returns a two-element array: the header row, then that order's lines ordered by id. The
	 * lines may be empty, but a missing header throws.
	 */
	public static String[][] findSaleDetail(HttpServletRequest request){

		String id = sqlValue(request.getParameter("id"));
		if(Util.isBlankString(id)) 
			throw rethrow(new Exception("传入参数错误！"));

		String[] form =SqlExecutor.query("select  id,xslx,xsdh,xsrq,kh_id,kh,lxr,lxdh,yb,dz,bz,zje,zk,zhje,bcsk,wsk,lrrid,lrr,lrsj ,xgrid ,xgr ,xgsj,yunfei,yshj from xs_xsd where id='"+id+"' ");

		String[] detail =SqlExecutor.query("select id,ch_id,chbm,chmc,dw,sl,dj,je,bz from xs_xsd_sub where fid='"+id+"' order by id asc ");


		if (form.length==0) throw rethrow(new Exception("数据库中未找到对应单据！"));

		String[][] result=new String[2][];
		result[0]=form;
		result[1]=detail;
		return result;

	}






	/**
	 * Pages customers other than "零售客户", newest lrsj first, with totals of csqk and dqqk.
	 */
	public static ObjPageBean listCustomers(HttpServletRequest request, String rowsOfPages) {

		ObjPageBean op = new ObjPageBean();
		op.rows = Util.intValue(rowsOfPages); //每页行数
		op.cols=1;
		if (request.getParameter("allpage") != null) {
			op.rows=999999999;//表示全部查出来
		}
		op.start_page = request.getParameter("start_page")==null?1:Integer.valueOf(request.getParameter("start_page")).intValue(); 
		op.sum_count = request.getParameter("sum_count") == null ? -1 : Integer.valueOf(request.getParameter("sum_count")).intValue();

		StringBuffer sql = new StringBuffer();
		StringBuffer sqlSum = new StringBuffer();

		op.resultCols=18;		

		sql.append(" select distinct top 999999  id,khmc,lxr,lxdh,yb,dz,dzyj,bz,csqk,dqqk,lrrid,lrr,lrsj,xgrid,xgr,xgsj,zt from xs_kh where 1=1 and khmc<>'零售客户' and khmc<>'零售客户' ");

		sqlSum.append("select sum(csqk),sum(dqqk) from xs_kh where 1=1 and khmc<>'零售客户'");

		String  keywords=sqlValue(request.getParameter("keywords"));
		if(!Util.isBlankString(keywords))
			keywords=keywords.trim();

		if(!Util.isBlankString(keywords)){

			sql.append(" and (khmc like '%"+keywords+"%' ");
			sql.append(" or lxr like '%"+keywords+"%' ");
			sql.append(" or lxdh like '%"+keywords+"%' ");
			sql.append(" or yb like '%"+keywords+"%' ");
			sql.append(" or dz like '%"+keywords+"%' ");
			sql.append(" or dzyj like '%"+keywords+"%' ");
			sql.append(" or bz like '%"+keywords+"%' ");
			sql.append(" or khzjm like '%"+keywords+"%')");

			sqlSum.append(" and (khmc like '%"+keywords+"%' ");
			sqlSum.append(" or lxr like '%"+keywords+"%' ");
			sqlSum.append(" or lxdh like '%"+keywords+"%' ");
			sqlSum.append(" or yb like '%"+keywords+"%' ");
			sqlSum.append(" or dz like '%"+keywords+"%' ");
			sqlSum.append(" or dzyj like '%"+keywords+"%' ");
			sqlSum.append(" or bz like '%"+keywords+"%' ");
			sqlSum.append(" or khzjm like '%"+keywords+"%')");

		}

		// Only wqk set keeps customers with dqqk 0; only yqk set keeps the others; both or neither
		// apply no dqqk filter.
		if(Util.isBlankString(request.getParameter("yqk"))&&!Util.isBlankString(request.getParameter("wqk")))
		{
			sql.append(" and dqqk=0 ");
			sqlSum.append(" and dqqk=0 ");
		}
		else if(!Util.isBlankString(request.getParameter("yqk"))&&Util.isBlankString(request.getParameter("wqk")))
		{
			sql.append(" and dqqk<>0 ");
			sqlSum.append(" and dqqk<>0 ");
		}

		// Without ty, only customers with zt '1' are listed; updateCustomer writes zt '0' when a
		// zt parameter is sent.
		if(Util.isBlankString(request.getParameter("ty")))
		{
			sql.append(" and zt='1' ");
			sqlSum.append(" and zt='1' ");
		}	

		sql.append(" order by lrsj desc,id desc ");

		String[][] t = null;   


		t=SqlExecutor.queryPage(sql.toString(),op.start_page,op.rows);


		op.sum_count=Util.intValue(t[0][0]);
		op.r=t[1];	

		op.rSum=SqlExecutor.query(sqlSum.toString());		

		return op;

	}

	/**
	 * Inserts a customer from the form and returns its new id. Unless the name is "零售客户", it also
	 * inserts an opening ledger row.
	 */
	public static String addCustomer(HttpServletRequest request){

		StringBuffer sql=new StringBuffer();

		String khid="",khzjm="";

		String kh=request.getParameter("khmc")==null?"":Util.checkForSql(request.getParameter("khmc"));

		// A name that already exists in xs_kh throws before any SQL is built.
		String[] t_kh=SqlExecutor.query("select id,khzjm from xs_kh where khmc='"+kh+"'"); 
		if(t_kh!=null&&t_kh.length!=0){//客户名称已存在

			throw rethrow(new Exception("客户名称重复！"));

		}

		khid="kh"+Util.getSequence();
		sql.append(" insert into xs_kh (id,khmc,lxr,lxdh,yb,dz,dzyj,bz,csqk,dqqk,lrrid,lrr,lrsj,xgrid,xgr,xgsj ,zt, khzjm) values(");
		sql.append("'"+khid+"',");						
		sql.append("'"+kh+"',");
		sql.append("'"+sqlValue(request.getParameter("lxr"))+"',");
		sql.append("'"+sqlValue(request.getParameter("lxdh"))+"',");
		sql.append("'"+sqlValue(request.getParameter("yb"))+"',");
		sql.append("'"+sqlValue(request.getParameter("dz"))+"',");
		sql.append("'"+sqlValue(request.getParameter("dzyj"))+"',");//dzyj
		sql.append("'"+sqlValue(request.getParameter("bz"))+"',");
		// Both csqk and dqqk are seeded from the dqqk parameter.
		sql.append("'"+String.valueOf(Util.floatValue(request.getParameter("dqqk")))+"',");
		sql.append("'"+String.valueOf(Util.floatValue(request.getParameter("dqqk")))+"',");
		// The entering user id and name come from the miniUserId and userName session attributes,
		// not from the form.
		sql.append("'"+(String)request.getSession().getAttribute("miniUserId")+"',");
		sql.append("'"+(String)request.getSession().getAttribute("userName")+"',");
		sql.append("'"+Util.getDateTime()+"',");
		sql.append("'',");
		sql.append("'',");
		sql.append("'',");
		sql.append("'1',");
		khzjm=Util.getZjm(kh+","+sqlValue(request.getParameter("lxr"))+","+sqlValue(request.getParameter("dz"))+",");
		sql.append("'"+khzjm+"') ");

		//新增客户的期初帐,零售客户不独立记账
		if(!kh.equalsIgnoreCase("零售客户")) {

			String khmx_id="khmx"+Util.getSequence();
			sql.append(" insert into xs_kh_mxz(id,kh_id,ywlx,rq,dh,dj_id,kdr,ysk,sk,ye,sx) values (");
			sql.append("'"+khmx_id+"',");
			sql.append("'"+khid+"',");
			sql.append("'qc',");	//期初帐
			sql.append("'',");
			sql.append("'',");
			sql.append("'',");
			sql.append("'',");
			sql.append("'0',");
			sql.append("'0',");			
			// The opening ledger row's ye is the same dqqk value, so the balance starts at what
			// the form gave.
			sql.append("'"+String.valueOf(Util.floatValue(request.getParameter("dqqk")))+"',");
			sql.append("'00000000') ");			

		}		

		//执行sql
		UpdateExecutor.executeUpdate(sql.toString());;

		return khid;

	} 




	public static String[] getCustomer(HttpServletRequest request){

		// The raw id is checked here; findCustomerById sanitizes it before the query.
		String id = request.getParameter("id");
		if(Util.isBlankString(id)) throw rethrow(new Exception("传入参数错误！"));

		return findCustomerById(id);

	}

	/**
	 * Looks up one customer by id and throws when no row matches.
	 */
	public static String[] findCustomerById(String id ){

		String[] t=SqlExecutor.query(" select id,khmc,lxr,lxdh,yb,dz,dzyj,bz,csqk,dqqk,lrrid,lrr,lrsj,xgrid,xgr,xgsj,zt  from xs_kh where id='"+sqlValue(id)+"'  ");

		if(t==null||t.length==0) throw rethrow(new Exception("数据库中未找到对应单据！"));

		return t;

	}
	public static String[] findCustomerByName(String name ){

		String[] t=SqlExecutor.query(" select id,khmc,lxr,lxdh,yb,dz,dzyj,bz,csqk,dqqk,lrrid,lrr,lrsj,xgrid,xgr,xgsj,zt  from xs_kh where khmc='"+sqlValue(name)+"'  ");

		// When no row matches, a 17-slot placeholder is built, one slot per selected column, with
		// khmc "零售客户" and every other slot empty.
		if(t==null||t.length==0) {            
			t=new String[17];
			t[0]="";
			t[1]="零售客户";
			t[2]="";
			t[3]="";
			t[4]="";
			t[5]="";
			t[6]="";
			t[7]="";
			t[8]="";
			t[9]="";
			t[10]="";
			t[11]="";
			t[12]="";
			t[13]="";
			t[14]="";
			t[15]="";
			t[16]="";
		}

		return t;

	}

	/**
	 * Rewrites a customer and copies its name and zjm into orders, the stock ledger and both cash
	 * tables, so those tables keep showing the current name.
	 */
	public static void updateCustomer(HttpServletRequest request){

		StringBuffer sql=new StringBuffer();

		String id =sqlValue(request.getParameter("id"));

		String kh=sqlValue(request.getParameter("khmc"));


		if(Util.isBlankString(id)) throw rethrow(new Exception("传入参数错误！"));

		// The duplicate check leaves out the customer's own id, so keeping the same name passes.
		String[] t_kh=SqlExecutor.query("select id from xs_kh where khmc='"+kh+"' and id<>'"+id+"'"); 
		if(t_kh!=null&&t_kh.length>0){//其他客户已使用该名称

			throw rethrow(new Exception("客户名称重复！"));

		}

		sql.append(" update xs_kh set ");						
		sql.append(" khmc='"+kh+"',");
		sql.append(" lxr='"+sqlValue(request.getParameter("lxr"))+"',");
		sql.append(" lxdh='"+sqlValue(request.getParameter("lxdh"))+"',");
		sql.append(" yb='"+sqlValue(request.getParameter("yb"))+"',");
		sql.append(" dz='"+sqlValue(request.getParameter("dz"))+"',");
		sql.append(" dzyj='"+sqlValue(request.getParameter("dzyj"))+"',");//dzyj
		sql.append(" bz='"+sqlValue(request.getParameter("bz"))+"',");
		sql.append(" csqk='"+String.valueOf(Util.floatValue(request.getParameter("csqk")))+"',");
		sql.append(" dqqk='"+String.valueOf(Util.floatValue(request.getParameter("dqqk")))+"',");

		sql.append(" xgrid='"+(String)request.getSession().getAttribute("miniUserId")+"',");
		sql.append(" xgr='"+(String)request.getSession().getAttribute("userName")+"',");
		sql.append(" xgsj='"+Util.getDateTime()+"',");
		// zt is '1' when no zt parameter is sent and '0' when one is, whatever its value.
		sql.append(" zt='"+(request.getParameter("zt")==null?"1":"0")+"',");

		String zjm=Util.getZjm(kh+","+sqlValue(request.getParameter("lxr"))+","+sqlValue(request.getParameter("dz"))+"");
		sql.append(" khzjm='"+zjm+"' where id='"+id+"' ");


		if(!kh.equalsIgnoreCase("零售客户")) {

			//更新余额
			sql.append(" update xs_kh_mxz set  ye=ye+"+String.valueOf(Util.floatValue(request.getParameter("dqqk"))-Util.floatValue(request.getParameter("dqqk_old")))+" where kh_id='"+id+"' ");			

		}		

		//更新相关单据
		sql.append(" update xs_xsd set  kh='"+kh+"',khzjm='"+zjm+"' where kh_id='"+id+"' ");

		//更新库存明帐中客户名称
		sql.append(" update kc_ch_mxz set wldw='"+kh+"' where wldwid='"+id+"' ");

		//更新收支明帐中客户名称
		sql.append(" update sz_lsz set wldw='"+kh+"',wldwzjm='"+zjm+"' where wldwid='"+id+"' ");			
		sql.append(" update sz_szd set wldw='"+kh+"',wldwzjm='"+zjm+"' where wldwid='"+id+"' ");			

		//执行sql
		UpdateExecutor.executeUpdate(sql.toString());;

	} 


	/**
	 * Deletes a customer and its ledger only when no sale or income ledger rows refer to it;
	 * otherwise it throws with the count found.
	 */
	public static void deleteCustomer(HttpServletRequest request){

		StringBuffer sql=new StringBuffer();

		String id = sqlValue(request.getParameter("id"));
		if(Util.isBlankString(id)) throw rethrow(new Exception("传入参数错误！"));

		// Counts non-opening ledger rows by ywlx. 'xs' rows are the ones saveSale writes; 'sr'
		// rows are counted separately, and a nonzero count of either blocks the delete.
		String[] t_kh=SqlExecutor.query("select sum(case when ywlx='xs' then 1 else 0 end),sum(case when ywlx='sr' then 1 else 0 end) from xs_kh_mxz where kh_id='"+id+"' and ywlx<>'qc' "); 

		if(!Util.isBlankString(t_kh[0])&& !t_kh[0].equals("0")){

			throw rethrow(new Exception("该客户已被【"+t_kh[0]+"】张销售单引用，请先删除对应销售单！否则，只能停用，不能删除。"));

		} 

		if(!Util.isBlankString(t_kh[1])&& !t_kh[1].equals("0")){

			throw rethrow(new Exception("该客户已被【"+t_kh[1]+"】张收入单引用，请先删除对应收入单！否则，只能停用，不能删除。"));

		} 


		//删除客户表记录
		sql.append(" delete from xs_kh where id='"+id+"'");

		//删除客户明帐
		sql.append(" delete from xs_kh_mxz where kh_id='"+id+"'");

		//执行sql
		UpdateExecutor.executeUpdate(sql.toString());;

	} 


	/**
	 * Returns the customer row by name when khmc is non-blank, otherwise by id. It returns null
	 * when both parameters are absent or blank.
	 */
	public static String[] queryCustomer(HttpServletRequest request){
		String id = sqlValue(request.getParameter("id"));
		String khmc=sqlValue(request.getParameter("khmc"));

		if(id==null&&khmc==null) return null;

		String sql="";
		if(!Util.isBlankString(khmc)){//优先用客户名称查找
			sql= " select id,khmc,lxr,lxdh,yb,dz,dzyj,bz,csqk,dqqk,lrrid,lrr,lrsj,xgrid,xgr,xgsj,zt  from xs_kh where khmc='"+khmc+"'  ";
		}
		else if(!Util.isBlankString(id))
		{
			sql= " select id,khmc,lxr,lxdh,yb,dz,dzyj,bz,csqk,dqqk,lrrid,lrr,lrsj,xgrid,xgr,xgsj,zt  from xs_kh where id='"+id+"'  ";
		}
		else return null;

		return SqlExecutor.query(sql);

	}


	/**
	 * Pages one customer's ledger rows within an optional rq range, with totals of ysk and sk.
	 */
	public static ObjPageBean listCustomerLedger(HttpServletRequest request,String customerId, String rowsOfPages) {

		ObjPageBean op = new ObjPageBean();
		op.rows = Util.intValue(rowsOfPages); //每页行数
		if (request.getParameter("allpage") != null) {
			op.rows=999999999;//表示全部查出来
		}
		op.cols=1;

		//分页查询的.2个必须的参数
		//一个参数是start_page,可以不输,默认为1
		//一个参数是sum_count,不输时为-1
		op.start_page = request.getParameter("start_page")==null?1:Integer.valueOf(request.getParameter("start_page")).intValue(); 
		op.sum_count = request.getParameter("sum_count") == null ? -1 : Integer.valueOf(request.getParameter("sum_count")).intValue();

		StringBuffer sql = new StringBuffer();
		StringBuffer sqlSum = new StringBuffer();

		op.resultCols=11;		

		sql.append(" select  top 999999  id,kh_id,ywlx,rq,dh,dj_id,kdr,ysk,sk,ye from xs_kh_mxz where kh_id='"+sqlValue(customerId)+"' ");

		sqlSum.append("select sum(ysk),sum(sk) from xs_kh_mxz where  kh_id='"+sqlValue(customerId)+"'  ");		

		if(!Util.isBlankString(request.getParameter("rq1"))){

			sql.append(" and rq>='"+sqlValue(request.getParameter("rq1"))+"' ");
			sqlSum.append(" and rq>='"+sqlValue(request.getParameter("rq1"))+"' ");


		}

		if(!Util.isBlankString(request.getParameter("rq2"))){
			sql.append(" and rq<='"+sqlValue(request.getParameter("rq2"))+"' ");
			sqlSum.append(" and rq<='"+sqlValue(request.getParameter("rq2"))+"' ");

		}

		// Sorting by sx puts rows in date order, since saveSale prefixes sx with the sale date.
		sql.append(" order by sx asc");

		String[][] t = null;   

		t=SqlExecutor.queryPage(sql.toString(),op.start_page,op.rows);

		op.sum_count=Util.intValue(t[0][0]);
		op.r=t[1];	
		op.rSum=SqlExecutor.query(sqlSum.toString());		

		return op;

	}

	/**
	 * Keeps null as null so callers can tell an absent parameter apart; other values go through
	 * Util.checkForSql.
	 */
	private static String sqlValue(String value){
		return value==null?null:Util.checkForSql(value);
	}

	//不在方法签名中声明受检异常而将其抛出
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}



}
