/*
 * Builds SQL text for the kc_ch goods table and its kc_ch_mxz movement table from HTTP request
 * parameters, then runs it through SqlExecutor for reads and UpdateExecutor for writes. The two
 * list methods fill an ObjPageBean with paging settings, one page of rows from queryPage and a
 * separate totals query that carries the same filters. The write methods first check for a
 * duplicate chmc or for referencing movement rows, then send several statements to the database as
 * one string in a single executeUpdate call. Text taken from the request or session is passed
 * through escapeSql, and numeric fields go through Util.doubleValue before being written as text.
 */
package com.lf.backup;

import com.lf.db.SqlExecutor;
import com.lf.db.UpdateExecutor;
import com.lf.util.ObjPageBean;
import com.lf.util.Util;
import lombok.SneakyThrows;

import javax.servlet.http.HttpServletRequest;

/**
 * 商品服务类
 */
public class GoodsService {

    /**
     * Request parameter names read by the list methods; SPACE_HPFL_ID is also used as the column
     * name in the hpfl_id filter.
     */
    private final static String SPACE_ALL = "allpage";
    private final static String SPACE_START_PAGE = "start_page";
    private final static String SPACE_SUM_COUNT = "sum_count";
    private final static String SPACE_KEYWORDS = "keywords";
    private final static String SPACE_HPFL_ID = "hpfl_id";
    /**
     * Only whether these flags are blank matters, not their values; see the stock filter in
     * listGoods.
     */
    private final static String SPACE_YES_KC = "ykc";
    private final static String SPACE_NO_KC = "wkc";
    /**
     * When this parameter is blank, listGoods returns only rows with zt='1'.
     */
    private final static String SPACE_TY = "ty";
    private final static String SPACE_ORDERTYPE = "ordertype";
    
    /**
     * 分页查询商品列表
     * @param request
     * @param rows
     * @return
     */
    public static ObjPageBean listGoods(
            HttpServletRequest request,String rows){

        ObjPageBean objPageBean=new ObjPageBean();
        // Page size comes from the caller, not from the request.
        objPageBean.rows=Util.intValue(rows);
        
        // Any allpage parameter, even an empty one, turns the result into one very large page.
        if(request.getParameter(SPACE_ALL)!=null) objPageBean.rows=999999999;

        //列数1，
        objPageBean.cols=1;

        //当前页码
        objPageBean.start_page=(request.getParameter(SPACE_START_PAGE)==null)?1:
            Integer.valueOf(request.getParameter(SPACE_START_PAGE)).intValue();

        //总记录数
        objPageBean.sum_count=(request.getParameter(SPACE_SUM_COUNT)==null)?-1:
            Integer.valueOf(request.getParameter(SPACE_SUM_COUNT)).intValue();

        // start_page and sum_count above are parsed with Integer.valueOf, so a non-numeric value
        // throws NumberFormatException. sbSql is the paged row query and sbSql2 the totals query;
        // every filter is appended to both so the totals match the listed rows.
        StringBuffer sbSql=new StringBuffer();		
        StringBuffer sbSql2=new StringBuffer();


        //设置结果行宽度
        objPageBean.resultCols= 22;
        //基础语句
        sbSql.append(" select distinct top 999999  ");
        // The column order here is the order of values in each returned row. chzjm is searched by
        // keyword but is not selected.
        sbSql.append("id,hpfl_id,hpfl,chbm,chmc,dw,lsj,pfj,jhj,bz,cskc,dqkc,jcdj,jcje,lrrid,lrr,lrsj,xgrid,xgr,xgsj,zt");
        // "where 1=1" lets every later condition start with " and " without tracking whether it is
        // the first.
        sbSql.append(" from kc_ch where 1=1 ");
        // The totals cover all matching rows, not just the current page, and need no order by.
        sbSql2.append("select sum(cskc),sum(dqkc) from kc_ch where 1=1 ");

        //条件语句
        //关键字
        String keywords=request.getParameter(SPACE_KEYWORDS);
        // Trimmed so that leading or trailing spaces do not become part of the LIKE pattern.
        if(!Util.isBlankString(keywords)) keywords=keywords.trim();
        if(!Util.isBlankString(keywords)){
                // Escaped once and reused in all eight LIKE clauses; for example, a'b becomes
                // a''b, giving chbm like '%a''b%'.
                keywords=escapeSql(keywords);
                // The four alternatives are wrapped in parentheses so that the OR group does not
                // loosen the AND conditions appended after it.
                sbSql.append(" and (chbm like '%"+keywords+"%' ");
                sbSql.append(" or chmc like '%"+keywords+"%' ");
                sbSql.append(" or bz like '%"+keywords+"%' ");
                sbSql.append(" or chzjm like '%"+keywords+"%')");

                sbSql2.append(" and (chbm like '%"+keywords+"%' ");
                sbSql2.append(" or chmc like '%"+keywords+"%' ");
                sbSql2.append(" or bz like '%"+keywords+"%' ");
                sbSql2.append(" or chzjm like '%"+keywords+"%')");

        }

        //货品分类
        String hpfl_id=request.getParameter(SPACE_HPFL_ID);
        if(!Util.isBlankString(hpfl_id)){
            // This is a prefix match: hpfl_id 01 matches 01, 0102 and 0199.
            sbSql.append(" and "+SPACE_HPFL_ID+" like '"+escapeSql(hpfl_id)+"%' ");
            sbSql2.append(" and "+SPACE_HPFL_ID+" like '"+escapeSql(hpfl_id)+"%' ");
        }

        //有/无库存
        boolean hasKc= (!Util.isBlankString(request.getParameter(SPACE_YES_KC)))?true:false;
        boolean withoutKc= (!Util.isBlankString(request.getParameter(SPACE_NO_KC)))?true:false;	
        // A filter applies only when exactly one of the two flags is set; when both or neither are
        // set, stock is not filtered. The "no stock" case includes negative dqkc.
        if(!hasKc && withoutKc){ //没有库存的
            sbSql.append(" and dqkc<=0 ");
            sbSql2.append(" and dqkc<=0 ");
        }else if(hasKc && !withoutKc){ //有库存的
            sbSql.append(" and dqkc>0 ");
            sbSql2.append(" and dqkc>0 ");
        }

        //未要求包含停用商品时，只显示启用的商品
        boolean onlyTy= (Util.isBlankString(request.getParameter(SPACE_TY)))?true:false;
        if(onlyTy){
            sbSql.append(" and zt='1' ");
            sbSql2.append(" and zt='1' ");
        }

        //排序
        String ordertype= request.getParameter(SPACE_ORDERTYPE);
        // A null, "1" or unrecognised value all sort by dqkc descending. id is the tie-breaker, so
        // rows with equal sort keys keep a fixed order across pages.
        if(ordertype==null || ordertype.equals("1")){
                sbSql.append(" order by dqkc desc, id desc ");
        }else if(ordertype!=null && ordertype.equals("2")){
                sbSql.append(" order by dqkc asc, id asc ");
        }else if(ordertype!=null && ordertype.equals("3")){
                sbSql.append(" order by lrsj desc,id desc ");
        }else if(ordertype!=null && ordertype.equals("4")){
                sbSql.append(" order by lrsj asc,id asc ");
        }else{
                sbSql.append(" order by dqkc desc, id desc ");
        }

        //执行查询
        String[][] zb_result=null;
        // As used below, queryPage returns the total match count in result[0][0] and the page rows
        // in result[1]. The sum_count sent by the client is overwritten here.
        String[][] result=SqlExecutor.queryPage(sbSql.toString(),objPageBean.start_page,objPageBean.rows);

        //总记录数
        objPageBean.sum_count=Util.intValue(result[0][0]);

        //数据行
        objPageBean.r=result[1];

        //全部记录总和
        objPageBean.rSum=SqlExecutor.query(sbSql2.toString());

        return objPageBean;
    }

    /**
     * 添加商品信息，同时建立期初，商品流水
     * @param request
     * @return
     * @throws Exception
     */
    @SneakyThrows
    public static String addGoods(HttpServletRequest request){

            // Both inserts are collected in this buffer and sent in one executeUpdate call.
            StringBuffer sbSql=new StringBuffer();

            //商品名称
            String chmc=(request.getParameter("chmc")==null)?"":request.getParameter("chmc");		

            //验证商品名称重复
            String zb_chzjm="";
            String sql="";
            // The duplicate check is an exact match on chmc; a missing chmc has already become "",
            // so an empty name is checked too.
            String[] doc=SqlExecutor.query("select id,chzjm from kc_ch where chmc='"+escapeSql(chmc)+"'");

            // Any matching row aborts before anything is written. @SneakyThrows lets this checked
            // Exception reach the caller without a throws clause.
            if(doc!=null && doc.length!=0){
                    throw new Exception("货品名称重复！");
            }

            //商品ID
            String id="ch"+Util.getSequence();

            //添加商品信息
            sbSql.append(" insert into kc_ch ");
            // The values appended below must follow this column order: 22 values in all.
            sbSql.append("(id,hpfl_id,hpfl,chbm,chmc,dw,lsj,pfj,jhj,bz,cskc ,dqkc,jcdj ,jcje,lrrid,lrr,lrsj,xgrid,xgr,xgsj,zt,chzjm ) ");
            sbSql.append("values(");
            sbSql.append("'"+id+"',");
            sbSql.append("'"+escapeSql(request.getParameter("hpfl_id"))+"',");
            sbSql.append("'"+escapeSql(request.getParameter("hpfl"))+"',");
            sbSql.append("'"+escapeSql(request.getParameter("chbm"))+"',");
            sbSql.append("'"+escapeSql(chmc)+"',");
            sbSql.append("'"+escapeSql(request.getParameter("dw"))+"',");		
            sbSql.append("'"+String.valueOf(Util.doubleValue(request.getParameter("lsj")))+"',");	
            sbSql.append("'"+String.valueOf(Util.doubleValue(request.getParameter("pfj")))+"',");			
            sbSql.append("'"+String.valueOf(Util.doubleValue(request.getParameter("jhj")))+"',");
            sbSql.append("'"+escapeSql(request.getParameter("bz"))+"',");	
            // cskc and dqkc are both taken from the dqkc parameter, so the initial stock equals
            // the current stock when a goods row is created.
            sbSql.append("'"+String.valueOf(Util.doubleValue(request.getParameter("dqkc")))+"',");
            sbSql.append("'"+String.valueOf(Util.doubleValue(request.getParameter("dqkc")))+"',");

            // jcdj takes the jhj value.
            sbSql.append("'"+String.valueOf(Util.doubleValue(request.getParameter("jhj")))+"',");
            // jcje is dqkc times jhj; for example, dqkc 10 and jhj 2.5 give '25.0'.
            sbSql.append("'"+String.valueOf(Util.doubleValue(request.getParameter("dqkc"))*Util.doubleValue(request.getParameter("jhj")))+"',");
            sbSql.append("'"+escapeSql((String)request.getSession().getAttribute("miniUserId"))+"',");
            sbSql.append("'"+escapeSql((String)request.getSession().getAttribute("userName"))+"',");
            sbSql.append("'"+Util.getDateTime()+"',");

            // xgrid, xgr and xgsj stay empty until updateGoods fills them; zt starts as '1', which
            // is the only state the default list shows.
            sbSql.append("'',");
            sbSql.append("'',");
            sbSql.append("'',");
            sbSql.append("'1',");

            // The chzjm value is derived from chmc and hpfl joined by a comma. The keyword search
            // matches against it, and updateGoods recomputes it the same way.
            String zjm= Util.getZjm(chmc+","+request.getParameter("hpfl"));
            sbSql.append("'"+escapeSql(zjm)+"') ");
            
            
            //同时添加期初流水		
            sbSql.append(" insert into kc_ch_mxz");
            sbSql.append("(id,ch_id,ywlx,rq,dh,dj_id,wldwid,wldw,rksl ,rkdj,rkje,cksl,ckdj,ckje,jcsl,jcdj,jcje,sx) ");
            sbSql.append("values (");
            sbSql.append("'0"+Util.getSequence()+"',");
            sbSql.append("'"+id+"',");
            // ywlx 'qc' marks the opening row. updateGoods deletes and re-creates it, and
            // deleteGoods leaves it out of its reference count.
            sbSql.append("'qc',");
            sbSql.append("'',");
            sbSql.append("'',");
            sbSql.append("'',");
            sbSql.append("'',");
            sbSql.append("'',");
            // The six inbound and outbound quantity, price and amount columns start at '0'.
            sbSql.append("'0',");
            sbSql.append("'0',");
            sbSql.append("'0',");
            sbSql.append("'0',");
            sbSql.append("'0',");
            sbSql.append("'0',");
            // The jcsl, jcdj and jcje values repeat the dqkc, jcdj and jcje values written to
            // kc_ch.
            sbSql.append("'"+String.valueOf(Util.doubleValue(request.getParameter("dqkc")))+"',");
            sbSql.append("'"+String.valueOf(Util.doubleValue(request.getParameter("jhj")))+"',");
            sbSql.append("'"+String.valueOf(Util.doubleValue(request.getParameter("dqkc"))*Util.doubleValue(request.getParameter("jhj")))+"',");
            // The sx column is what listMovements sorts by.
            sbSql.append("'00000000') ");

            //执行数据库操作
            UpdateExecutor.executeUpdate(sbSql.toString());

            // The generated id is returned so the caller can refer to the new row.
            return id;

    }

    /**
     * 获取商品信息
     * @param request
     * @return
     * @throws Exception
     */
    @SneakyThrows
    public static String[] getGoods(HttpServletRequest request){

        //编号
        String id= escapeSql(request.getParameter("id"));

        // escapeSql passes null through, so a missing id reaches this check and is rejected before
        // any query runs.
        if(Util.isBlankString(id)) throw new Exception("传入参数错误！");

        //查询数据
        String[] result=SqlExecutor.query(" select id,hpfl_id,hpfl,chbm,chmc,dw,lsj,pfj,jhj,bz,cskc " +
        ",dqkc,jcdj ,jcje,lrrid,lrr,lrsj,xgrid,xgr,xgsj,zt " +
        " from kc_ch where id='"+id+"'  ");

        // Returns the single matching row; no match raises an exception instead of returning null.
        if(result==null || result.length==0) throw new Exception("数据库中未找到对应单据！");
        else return result;

    }

    /**
     * 修改商品信息
     * @param request
     * @throws Exception
     */
    @SneakyThrows
    public static void updateGoods(HttpServletRequest request){

        StringBuffer sbSql=new StringBuffer();

        String id= escapeSql(request.getParameter("id"));
        String chmc=request.getParameter("chmc");

        // The id is checked here, but chmc is not.
        if(Util.isBlankString(id)) throw new Exception("传入参数错误！");

        //验证商品名称重复
        String[] doc=SqlExecutor.query("select id from kc_ch where chmc='"+escapeSql(chmc)+"' and id<>'"+id+"'");

        // Only other rows count (id<>), so saving an item under its own unchanged name passes.
        if(doc!=null && doc.length>0){
            throw new Exception("货品名称重复！");
        }

        sbSql.append(" update kc_ch set ");
        sbSql.append(" hpfl_id='"+escapeSql(request.getParameter("hpfl_id"))+"',");
        sbSql.append(" hpfl='"+escapeSql(request.getParameter("hpfl"))+"',");
        sbSql.append(" chbm='"+escapeSql(request.getParameter("chbm"))+"',");
        sbSql.append(" chmc='"+escapeSql(chmc)+"',");
        sbSql.append(" dw='"+escapeSql(request.getParameter("dw"))+"',");
        sbSql.append(" lsj='"+String.valueOf(Util.doubleValue(request.getParameter("lsj")))+"',");
        sbSql.append(" pfj='"+String.valueOf(Util.doubleValue(request.getParameter("pfj")))+"',");
        sbSql.append(" jhj='"+String.valueOf(Util.doubleValue(request.getParameter("jhj")))+"',");
        sbSql.append(" bz='"+escapeSql(request.getParameter("bz"))+"',");
        // Unlike addGoods, cskc is taken from its own parameter here instead of from dqkc.
        sbSql.append(" cskc='"+String.valueOf(Util.doubleValue(request.getParameter("cskc")))+"',");
        sbSql.append(" dqkc='"+String.valueOf(Util.doubleValue(request.getParameter("dqkc")))+"',");
        sbSql.append(" jcdj='"+String.valueOf(Util.doubleValue(request.getParameter("jhj")))+"',");
        sbSql.append(" jcje='"+String.valueOf(Util.doubleValue(request.getParameter("dqkc"))*Util.doubleValue(request.getParameter("jhj")))+"',");
        sbSql.append(" xgrid='"+escapeSql((String)request.getSession().getAttribute("miniUserId"))+"',");
        sbSql.append(" xgr='"+escapeSql((String)request.getSession().getAttribute("userName"))+"',");
        sbSql.append(" xgsj='"+Util.getDateTime()+"',");
        // zt is '1' when the zt parameter is absent and '0' when it is present with any value.
        sbSql.append(" zt='"+ ((request.getParameter("zt")==null)?"1":"0") +"',");

        // chzjm is recomputed from the possibly changed chmc and hpfl.
        String zjm= Util.getZjm(chmc+","+request.getParameter("hpfl"));
        sbSql.append(" chzjm='"+escapeSql(zjm)+"'");
        sbSql.append(" where id='"+id+"' ");    
        
        
        
        //同时修改期初流水
        sbSql.append(" delete from kc_ch_mxz where ch_id='"+id+"' and ywlx='qc'");
        
        // The opening row is replaced, not edited, using cskc rather than dqkc; for example, cskc
        // 4 and jhj 3 give jcje 12.0. The numbers are written unquoted here.
        sbSql.append(" insert into kc_ch_mxz(id,ch_id,ywlx,jcsl,jcdj,jcje,sx) values('0"+Util.getSequence()+"','"+id+"','qc',"+String.valueOf(Util.doubleValue(request.getParameter("cskc")))+","+String.valueOf(Util.doubleValue(request.getParameter("jhj")))+","+String.valueOf(Util.doubleValue(request.getParameter("cskc"))*Util.doubleValue(request.getParameter("jhj")))+",'00000000')");
         
        // Copies the new chbm, chmc and chzjm onto xs_xsd_sub rows that reference this item, so
        // those rows show the current names.
        sbSql.append(" update xs_xsd_sub set   chbm='"+escapeSql(request.getParameter("chbm"))+"',chmc='"+escapeSql(chmc)+"',chzjm='"+escapeSql(zjm)+"' where ch_id='"+id+"' "); 
         

        // The update, delete, insert and sub-table update all go out in one call, in that order.
        UpdateExecutor.executeUpdate(sbSql.toString()); 

    }

    /**
     * 删除商品信息
     * @param request
     * @throws Exception
     */
    @SneakyThrows
    public static void deleteGoods(HttpServletRequest request){

        StringBuffer sbSql=new StringBuffer();

        //编号
        String id= escapeSql(request.getParameter("id"));

        // A missing or blank id is rejected before the reference check runs.
        if(Util.isBlankString(id)) throw new Exception("传入参数错误！");

        //验证该商品是否被销售单或进货单引用
        String[] docrows=SqlExecutor.query("select " +
        "sum(case when ywlx='xs' then 1 else 0 end)," +
        "sum(case when ywlx='cg' then 1 else 0 end)" +
        " from kc_ch_mxz where ch_id='"+id+"' and ywlx<>'qc' ");
        // docrows[0] counts 'xs' rows and docrows[1] counts 'cg' rows. A blank value or "0" means
        // no reference; any other value aborts the delete and reports the count.
        if(!Util.isBlankString(docrows[0]) && !docrows[0].equals("0")) throw new Exception("该货品已被【"+docrows[0]+"】张销售单引用，请先删除对应销售单！否则，只能停用，不能删除。");
        if(!Util.isBlankString(docrows[1]) && !docrows[1].equals("0")) throw new Exception("该货品已被【"+docrows[1]+"】张进货单引用，请先删除对应进货单！否则，只能停用，不能删除。");

        // Removes the goods row and all of its movement rows, including the 'qc' row.
        sbSql.append(" delete from kc_ch where id='"+id+"'");	
        sbSql.append(" delete from kc_ch_mxz where ch_id='"+id+"'");

        UpdateExecutor.executeUpdate(sbSql.toString());

    }

    /**
     * 查询商品（根据商品ID或者名称查询）
     * @param request
     * @return
     */
    public static String[] findGoods(HttpServletRequest request){

        //编号
        String id= escapeSql(request.getParameter("id"));
        String chmc=escapeSql(request.getParameter("chmc"));

        // Returns null only when both parameters are null. A non-blank chmc takes priority over
        // id; otherwise a blank id also returns null.
        if(id==null && chmc==null) return null;

        String sql="";

        if(!Util.isBlankString(chmc)){
            //按名称查询
            sql=" select id,hpfl_id,hpfl,chbm,chmc,dw,lsj,pfj,jhj,bz,cskc " +
            ",dqkc,jcdj ,jcje,lrrid,lrr,lrsj,xgrid,xgr,xgsj,zt " +
            " from kc_ch where chmc='"+chmc+"'  ";
        }else{
            //按ID查询
            if(Util.isBlankString(id)) return null;
            // This branch is reached only when chmc is blank and id is not blank.
            sql=" select id,hpfl_id,hpfl,chbm,chmc,dw,lsj,pfj,jhj,bz,cskc " +
            ",dqkc,jcdj ,jcje,lrrid,lrr,lrsj,xgrid,xgr,xgsj,zt " +
            " from kc_ch where id='"+id+"'  ";
        }

        //执行查询
        return SqlExecutor.query(sql);

    }

    /**
     * 查询某一个商品的进销流水
     * @param request
     * @param ch_id
     * @param rows
     * @return
     */
    public static ObjPageBean listMovements(
            HttpServletRequest request,String ch_id,String rows){

        ObjPageBean objPageBean=new ObjPageBean();
        objPageBean.rows=Util.intValue(rows);
        
        // Paging setup follows the same rules as in listGoods, with the same NumberFormatException
        // risk for start_page and sum_count.
        if(request.getParameter(SPACE_ALL)!=null) objPageBean.rows=999999999;

        //列数1，
        objPageBean.cols=1;

        //当前页码
        objPageBean.start_page=(request.getParameter(SPACE_START_PAGE)==null)?1:
            Integer.valueOf(request.getParameter(SPACE_START_PAGE)).intValue();

        //总记录数
        objPageBean.sum_count=(request.getParameter(SPACE_SUM_COUNT)==null)?-1:
            Integer.valueOf(request.getParameter(SPACE_SUM_COUNT)).intValue();

        // sbSql holds the paged rows and sbSql2 the totals; each date filter is added to both.
        StringBuffer sbSql=new StringBuffer();		
        StringBuffer sbSql2=new StringBuffer();


        //设置结果行宽度
        objPageBean.resultCols= 18;
        //基础语句
        sbSql.append(" select  top 999999  ");
        // 17 columns; their order is the order of values in each row of objPageBean.r.
        sbSql.append("id,ch_id,ywlx,rq,dh,dj_id,wldwid,wldw," +
        "rksl,rkdj,rkje,cksl,ckdj,ckje,jcsl,jcdj,jcje");

        // The goods id comes from the method argument, not from the request.
        sbSql.append(" from kc_ch_mxz where ch_id='"+escapeSql(ch_id)+"' ");
        // The totals are the sums of rksl, rkje, cksl and ckje over every row in the date range,
        // not just the current page.
        sbSql2.append("select sum(rksl),sum(rkje),sum(cksl),sum(ckje) from kc_ch_mxz where " +
        " ch_id='"+escapeSql(ch_id)+"'  ");

        //日期
        if(!Util.isBlankString(request.getParameter("rq1"))){		
            // Both bounds are inclusive and are compared against rq as quoted text.
            sbSql.append(" and rq>='"+escapeSql(request.getParameter("rq1"))+"' ");
            sbSql2.append(" and rq>='"+escapeSql(request.getParameter("rq1"))+"' ");
        }

        if(!Util.isBlankString(request.getParameter("rq2"))){		
            sbSql.append(" and rq<='"+escapeSql(request.getParameter("rq2"))+"' ");
            sbSql2.append(" and rq<='"+escapeSql(request.getParameter("rq2"))+"' ");

        }

        //排序
        sbSql.append(" order by sx asc ");

        //执行查询
        String[][] zb_result=null;
        // queryPage returns the total in result[0][0] and the page rows in result[1], the same as
        // in listGoods.
        String[][] result=SqlExecutor.queryPage(sbSql.toString(),objPageBean.start_page,objPageBean.rows);

        //总记录数
        objPageBean.sum_count=Util.intValue(result[0][0]);

        //数据行
        objPageBean.r=result[1];

        //全部记录总和
        objPageBean.rSum=SqlExecutor.query(sbSql2.toString());

        // The bean holds the paging settings, the page rows and the totals row together.
        return objPageBean;
    }

    /**
     * 转义SQL字符串常量中的单引号
     */
    private static String escapeSql(String value){
        // Doubles each single quote so the value stays inside one SQL string literal; for example,
        // O'Neil becomes O''Neil. null is returned as null.
        return value==null?null:value.replace("'","''");
    }

}
