/*
 * Compiles report check formulas, stored as text in report_formular, into SQL queries and writes
 * each one back into its row's usql column together with its check type and resolved position.
 * doParse runs three passes in order: it copies the first-table formulas, compiles the 表内关系
 * formulas, then compiles the 表间关系 formulas. Query results come back as flat string arrays read
 * ten values per row, with index 0 as id, 1 as ugroup_id, 2 as upage and 4 as formular. Each
 * stored query selects the ucol and urow of report_data cells whose value breaks the rule.
 * resolvePosition turns a formula's relative column or row number into a real one through
 * report_position.
 */
package com.lf.util;

import com.lf.db.SqlExecutor;
import com.lf.db.UpdateExecutor;
import com.lf.jxc.Api;

import java.util.StringTokenizer;

public class Parse {

	/**
	 * Shared WHERE fragments for the outer alias a and the inner alias b; each compile loop resets
	 * them for every formula, and they must be set before buildCondition reads bsqlPart.
	 */
	public static String asqlPart="";
	public static String bsqlPart="";
	
	/**
	 * Copying runs first so that the copied rows are compiled in the same run.
	 */
	public static void doParse(){
		copyFirstTableFormulas();
		compileFormulas();
		compileTableFormulas();
	}//end doParse
	private static void compileFormulas(){
		try{
			String sql="";
			String formular="",utype="",usql="",
					 check_type="",start="",item1="";
			
			// Turns the dash and the full-width parentheses into ASCII so that the later checks
			// for '-', '(' and ')' and for the note (注：不+甲22) can match.
			UpdateExecutor.executeUpdate("update  report_formular  set formular=replace(formular,'—','-') ");
			UpdateExecutor.executeUpdate("update  report_formular  set formular=replace(formular,'（','(') ");
			UpdateExecutor.executeUpdate("update  report_formular  set formular=replace(formular,'）',')') ");
			String formularsToParse[]=SqlExecutor.query("select * from report_formular where utype='表内关系'");
			
			// Any exception, such as a non-numeric item, escapes through rethrow and stops
			// compiling the remaining formulas and the later pass.
			for(int fi=0;fi<formularsToParse.length;fi+=10){
				if(Api.getDebugStatus()) System.out.println("开始编译公式..."+formularsToParse[fi+1]+formularsToParse[fi+2]+formularsToParse[fi+4]);
				formular=formularsToParse[fi+4];
				check_type="";
				utype=""; usql="";
				start="";
				String part1="",part2="";
				asqlPart="";bsqlPart="";
				asqlPart=" a.udw='dwcode' ";
				bsqlPart=" b.udw='dwcode' ";
				//处理表内关系公式，只处理含=或≥的公式
				if (formular.indexOf("=")<=0 && formular.indexOf("≥")<=0){
					continue;
				}
					// Unlike the 表间关系 pass, both fragments pin the formula's own group and page.
					asqlPart=asqlPart+" and a.ugroup_id='"+formularsToParse[fi+1]+"' and a.upage='"+formularsToParse[fi+2]+"' ";
					bsqlPart=bsqlPart+" and b.ugroup_id='"+formularsToParse[fi+1]+"' and b.upage='"+formularsToParse[fi+2]+"' ";
					
					if (formular.indexOf("=")>0){
						sql="";
						String signal="=";
						int legeIndex=formular.indexOf(signal);
						String formular1=formular.substring(0,legeIndex);//Part1: =管理费   或者 =编号6
						String formular2=formular.substring(legeIndex+1);//Part2: 相关职能部门：直接材料费+直接人工费+制造费
												
						// 甲 makes part1 name a column and 编号 a row; with the marker removed the
						// rest must be an integer, so 甲6 gives 6, and any other left side skips
						// the formula.
						if(formular1.indexOf("甲")>=0){//=6甲 甲6
							check_type="甲";//条件的种类，甲还是编号
							start="ucol";
							item1=formular1.replaceAll(check_type, "");	
							try{ Integer.valueOf(item1); } catch(Exception e){throw new Exception("Part1 的 Item 不是数字"+item1);}
						}
						else{
							if (formular1.indexOf("编号")>=0){//=编号6 6编号 
								check_type="编号";//条件的种类，甲还是编号
								start="urow";
								item1=formular1.replaceAll(check_type, "");
								try{ Integer.valueOf(item1); } catch(Exception e){
									throw new Exception("Part1 的 Item 不是数字"+item1);
								}
							}
							else{
								continue;
							}
						}//end else.
												
						formular2=buildCondition(formularsToParse[fi+1],formularsToParse[fi+2],signal,check_type,formular1,formular2);
						// The query selects cells in part1's column or row that fail the
						// condition; with a j1col of 3, 甲6 resolves to ucol 8.
						sql="select a.ucol,a.urow from report_data a where "+ asqlPart
								+" and a."+start+"="+ resolvePosition(formularsToParse[fi+1],formularsToParse[fi+2],check_type,item1) + " and ("+formular2+")"	;
					
						// Single quotes in the query are doubled so that it can be stored as a SQL
						// string literal.
						UpdateExecutor.executeUpdate("update report_formular set check_type='"+check_type+"',item='"+resolvePosition(formularsToParse[fi+1],formularsToParse[fi+2],check_type,item1)+ "', usql='"+sql.replaceAll("'","''")+"' " +
								"where id='"+ formularsToParse[fi]+"'");
					}
					else{
						if (formular.indexOf("≥")>0){
							sql="";
							check_type=""; item1="";
							String signal="≥";
							int legeIndex=formular.indexOf(signal);
							String formular1=formular.substring(0,legeIndex);//Part1: 管理费   或者 =编号6
							String formular2=formular.substring(legeIndex+1);//Part2: 直接材料费+直接人工费+制造费
													
							if(formular1.indexOf("甲")>=0){//=6甲 甲6
								check_type="甲";//条件的种类，甲还是编号
								start="ucol";
								item1=formular1.replaceAll(check_type, "");	
								try{ Integer.valueOf(item1); } catch(Exception e){throw new Exception("Part1 的 Item 不是数字"+item1);}
							}
							else{
								if (formular1.indexOf("编号")>=0){//=编号6 6编号 
									check_type="编号";//条件的种类，甲还是编号
									start="urow";
									item1=formular1.replaceAll(check_type, "");
									try{ Integer.valueOf(item1); } catch(Exception e){
										throw new Exception("Part1 的 Item 不是数字"+item1);
									}
								}
								else{
									continue;
								}
							}//end else.
													
							formular2=buildCondition(formularsToParse[fi+1],formularsToParse[fi+2],signal,check_type,formular1,formular2);
							sql="select a.ucol,a.urow from report_data a where "+ asqlPart
									+" and a."+start+"="+ resolvePosition(formularsToParse[fi+1],formularsToParse[fi+2],check_type,item1) + " and ("+formular2+")"	;
						
							UpdateExecutor.executeUpdate("update report_formular set check_type='"+check_type+"',item='"+resolvePosition(formularsToParse[fi+1],formularsToParse[fi+2],check_type,item1)+ "', usql='"+sql.replaceAll("'","''")+"' " +
									"where id='"+ formularsToParse[fi]+"'");
						}
					}//end else of ≥
			}//for of fi
		}
		catch(Throwable t){
			throw rethrow(t);
		}
	}//end.
	
	
	private static void compileTableFormulas(){
		String sql="";
		String formular="",utype="",usql="",
				 check_type="",item1="";
		
		
		// The second replace undoes the doubling the first causes on text that already said 编号, so
		// together they turn a lone 编 into 编号. They run after compileFormulas, so only the 表间关系
		// pass in this run reads the rewritten text.
		UpdateExecutor.executeUpdate("update  report_formular  set formular=replace(formular,'编','编号') ");
		UpdateExecutor.executeUpdate("update  report_formular  set formular=replace(formular,'编号号','编号') ");
		UpdateExecutor.executeUpdate("update  report_formular  set formular=replace(formular,'的甲','甲') ");
		
		/*处理表间关系公式*/
		String formularsToParse[]=SqlExecutor.query("select * from report_formular where utype='表间关系'");
		for(int fi=0;fi<formularsToParse.length;fi+=10){
			if(Api.getDebugStatus()) System.out.println("开始编译表间公式公式..."+formularsToParse[fi+1]+formularsToParse[fi+2]+formularsToParse[fi+4]);
			formular=formularsToParse[fi+4];
			check_type="";
			utype=""; usql="";
			String part1="",part2="";
			asqlPart="";bsqlPart="";//ucol,urow,upage
			asqlPart=" a.udw='dwcode' ";
			bsqlPart=" b.udw='dwcode' ";
			asqlPart=asqlPart+" and a.ugroup_id='"+formularsToParse[fi+1]+"' ";
			bsqlPart=bsqlPart+" and b.ugroup_id='"+formularsToParse[fi+1]+"' ";
			
			// Formulas without = are skipped; the left side must name one cell, and the right side
			// one or more cells joined by +.
			int legeIndex=formular.indexOf("=");
			if (legeIndex<0) continue;
			String formular1=formular.substring(0,legeIndex);//Part1
			String formular2=formular.substring(legeIndex+1);//Part2
									
			// No upage goes into the shared fragments because each cell names its own page. The
			// query returns the left cell when its value differs from the sum of the listed cells
			// in the same group, with 1<>1 starting an or-chain that each listed cell extends.
			sql="select a.ucol,a.urow from report_data a where "+ asqlPart +" and "+buildTableRelationCondition(formularsToParse[fi+1],"a",formular1);
			sql+=" and a.uvalue<> ( select sum(b.uvalue) from report_data b where "+bsqlPart +" and a.ugroup_id=b.ugroup_id and ( 1<>1 ";
			
			StringTokenizer stk=new StringTokenizer(formular2,"+");//利用“+”分割
			String plus[]=new String[stk.countTokens()];
			int sc=0;
			while(stk.hasMoreElements()){
				plus[sc]=(String)stk.nextElement();
				plus[sc]=plus[sc].trim();
				sc++;
			}//get a*b*c* array.
			for(int pi=0;pi<plus.length;pi++){
				sql+="  or ("+buildTableRelationCondition(formularsToParse[fi+1],"b",plus[pi])+") ";
			}//for of ci.				
			sql+=") )";

			// check_type and item stay empty strings for these rows.
			UpdateExecutor.executeUpdate("update report_formular set check_type='"+check_type+"',item='"+item1+"', usql='"+sql.replaceAll("'","''")+"' " +
					"where id='"+ formularsToParse[fi]+"'");
	
		}//end.	
	}//end compile Table relation
	
	
	/**********************************************
	 * 复制主表第一表至999
	 * **/
	private static void copyFirstTableFormulas(){
		// Deleting earlier copies first keeps reruns from piling up duplicates.
		UpdateExecutor.executeUpdate("delete report_formular where row_index='999'");
		
		String formularsToParse[]=SqlExecutor.query("select * from report_formular where formular='甲栏数据关系同第一表之一'");
		
		for(int fi=0;fi<formularsToParse.length;fi+=10){
			// Each match copies every 第一表之一 formula of its group into the matched row's page with
			// row_index 999. The id is offset by 1000000 times the 1-based match number, so the
			// second match adds 2000000. The insert gives ten values by position.
			String ugroup_id=formularsToParse[fi+1];
			//复制到后边去。
			UpdateExecutor.executeUpdate("insert into report_formular select "+(1000000*(fi/10+1))+"+id,'"+ugroup_id+"','"+formularsToParse[fi+2]+"','999',"+
						"formular,utype,check_type,usql,start,item from report_formular where ugroup_id='"+ugroup_id+"' and upage='第一表之一'");
		}//for of fi.		
		
	}//end.
	
	/***********************************************************
	 * 生成表内关系公式的比较条件
	 */
	private static String buildCondition(String ugroup_id,String upage,String signal,String check_type,String part1,String part2){
		try{
		String sql="";
		String fields="";
		String and23="";
		String item="";
		
		// For 编号 the compared cells share a's column and differ by row; for 甲 they share a's row
		// and differ by column.
		if(check_type.equals("编号")){
			fields="urow";
			and23=" and a.ucol=b.ucol ";
		}
		else{
			fields="ucol";
			and23=" and a.urow=b.urow ";
		}
				
		//如果为等式类公式
		if (signal.equals("=")){
			//part2中含有多个=
			if (part2.indexOf("=")>=0){
				// The false seed lets each listed item be added with or, so a cell is returned if
				// it differs from any one of them; 甲6=甲2=甲3 with a j1col of 3 checks against ucol
				// 4 and ucol 5.
				String betweenEqualFormular=" 1<>1 ";//if form is not right.
					//part2处理成数组
				StringTokenizer stk2=new StringTokenizer(part2,"=");//利用“=”分割
				String equals[]=new String[stk2.countTokens()];
				int sc2=0;
				while(stk2.hasMoreElements()){
					equals[sc2]=(String)stk2.nextElement();
					equals[sc2]=equals[sc2].trim();
					sc2++;
				}//get sum array.
				for(int ei=0;ei<equals.length;ei++){
					item=equals[ei].replaceAll(check_type, "");
					try{ Integer.valueOf(item); } catch(Exception e){throw new Exception("Part2 的 Item 不是数字:"+item+" | "+part2);}
					betweenEqualFormular+="  or (a.uvalue <> (select sum(uvalue) from report_data b where "+bsqlPart+and23+" and ";
				    betweenEqualFormular+=" b."+fields+"="+ resolvePosition(ugroup_id,upage,check_type,item)+ ") )";
				}
				return betweenEqualFormular;
			}//end part2 为间隔符=
			
			//part2为：管理费-物流管理费
			else if (part2.indexOf("-")>0){
				 
				 StringTokenizer stk2=new StringTokenizer(part2,"-");//利用“-”分割
					String plus[]=new String[stk2.countTokens()];
					int sc2=0;
					while(stk2.hasMoreElements()){
						plus[sc2]=(String)stk2.nextElement();
						plus[sc2]=plus[sc2].trim();
						sc2++;
					}//get a-b array.	
					// Only the first two tokens are used: the value must equal the sum of the
					// first item set minus the sum of the second, and any further - parts are
					// ignored.
					String plus1=plus[0];
					String plus2=plus[1];
					String betweenEqualFormular=" a.uvalue <> ((select sum(uvalue) from report_data b where "+bsqlPart+and23+" and ";
					betweenEqualFormular+=" ("+buildItemCondition(ugroup_id,upage,signal,check_type,plus1)+")) - ";
					betweenEqualFormular+=" (select sum(uvalue) from report_data b where "+bsqlPart+and23+" and ";
					betweenEqualFormular+=" ("+buildItemCondition(ugroup_id,upage,signal,check_type,plus2)+")))";
					
					return betweenEqualFormular;
			}//end part2为：管理费-物流管理费
			
			//part2带有（注：不+甲22）
			else if (part2.indexOf("(注：不+甲22)")>0){
				 
				 // The items before the note are summed, and the item-22 sum is subtracted after
				 // being multiplied by plus2, which is 0. A formula that also contains a - is
				 // taken by the branch above.
				 int parenIndex=0;
				 //获取注释前的公式
				 parenIndex=part2.indexOf("(注：不+甲22)");
				 String part2a=part2.substring(0,parenIndex);
				 
					String plus1=part2a;
					String plus2="0";
					String betweenEqualFormular=" a.uvalue <> ((select sum(uvalue) from report_data b where "+bsqlPart+and23+" and ";
					betweenEqualFormular+=" ("+buildItemCondition(ugroup_id,upage,signal,check_type,plus1)+")) - "+plus2+"*";
					betweenEqualFormular+=" (select sum(uvalue) from report_data b where "+bsqlPart+and23+" and ";
					betweenEqualFormular+=" b."+fields+"="+ resolvePosition(ugroup_id,upage,check_type,"22")+" ))";
					
					return betweenEqualFormular;
			}//end part2带有（注：不+甲22）
			
			//其他情况
			else {
				String betweenEqualFormular="";
				betweenEqualFormular+=" a.uvalue <> (select sum(uvalue) from report_data b where "+bsqlPart+and23+" and ";
				betweenEqualFormular+=" ("+buildItemCondition(ugroup_id,upage,signal,check_type,part2)+"))";
				return betweenEqualFormular;
			}//end 其他情况
			
		}//end signal为等式
		
		//如果为≥式类公式
		else if (signal.equals("≥")){
			//part2中含有多个≥
			if (part2.indexOf("≥")>=0){
				String betweenGreaterFormular=" 1<>1 ";
				 // Removes each repeated ，part1 so that a chain like 甲6≥甲2，甲6≥甲3 splits into items
				 // 2 and 3 only.
				 part2=part2.replaceAll("，"+ part1, "");
				//part2处理成数组
				StringTokenizer stk2=new StringTokenizer(part2,"≥");//利用“≥”分割
				String greaters[]=new String[stk2.countTokens()];
				int sc3=0;
				while(stk2.hasMoreElements()){
					greaters[sc3]=(String)stk2.nextElement();
					greaters[sc3]=greaters[sc3].trim();
					sc3++;
				}//get sum array.
				
				for(int gi=0;gi<greaters.length;gi++){
					item="";
					item=greaters[gi].replaceAll(check_type, "");
					 
					try{ 
							Integer.valueOf(item); 
						} 
					catch(Exception e){
							if(Api.getDebugStatus()) e.printStackTrace();
							throw new Exception("Part2 的 Item 不是数字:"+item+" | "+part2);
					}
					// A cell is returned when it is below any one of the listed items.
					betweenGreaterFormular+= "  or (a.uvalue < (select sum(uvalue) from report_data b where "+bsqlPart+and23+" and ";
				    betweenGreaterFormular+=" b."+fields+"="+ resolvePosition(ugroup_id,upage,check_type,item)+ ") )";
				}
				return betweenGreaterFormular;				
			}//end part2中含有多个≥
			
			//其他情况
			else {
				//>=型，结果求反，原始语句为：<
				String betweenGreaterFormular="";
				betweenGreaterFormular+=" a.uvalue < (select sum(uvalue) from report_data b where "+bsqlPart+and23+" and ";
				betweenGreaterFormular+=" ("+buildItemCondition(ugroup_id,upage,signal,check_type,part2)+"))";
				return betweenGreaterFormular;				
			}
			
		}//end signal为≥式
		
		//增加其他等式情况
		else {
			
			return sql;
		}
		}
		catch(Throwable t){
			throw rethrow(t);
		}
	}//end buildCondition
	
	private static String buildItemCondition(String ugroup_id,String upage,String signal,String check_type,String part2){
		try{
		String fields="";
		String sql=""; 
		String item="";
		
		if(check_type.equals("编号")){
			fields="urow";
		}
		else{
			fields="ucol";
		}
		
		//对于无括号的情况，可以直接处理--------如= 管理费+物流管理费
		if (part2.indexOf("(")<0){
			item=part2.replaceAll(check_type, "").replaceAll("，","").trim();
			try{ 
				Integer.valueOf(item); 
			} 
			catch(Exception e){
				if(Api.getDebugStatus()) e.printStackTrace();
				throw new Exception("Part2 的 Item 不是数字"+item);
			}//end catch exception.
			sql+="(b."+fields+"="+resolvePosition(ugroup_id,upage,check_type,item)+")";
		}//end part2没有（）的情况
					
		//使用于有括号但无连续的....竖排的情况，比如=制造费+（甲7）+制造费折旧
		else if (part2.indexOf("…")<0){
			//取出括号内的内容（甲7）
			int parenIndex=0;
			// Only the first parenthesised group is read, from ( to the next ), and text outside
			// it is ignored. With a j1col of 3, (甲2+甲3) gives ( 2<>2 or b.ucol=4 or b.ucol=5).
			parenIndex=part2.indexOf("(");
			part2=part2.substring(parenIndex+1,part2.indexOf(")",parenIndex));
					
			StringTokenizer stk2=new StringTokenizer(part2,"+");//利用“+”分割
			String plus[]=new String[stk2.countTokens()];
			int sc2=0;
			while(stk2.hasMoreElements()){
				plus[sc2]=(String)stk2.nextElement();
				plus[sc2]=plus[sc2].trim();
				sc2++; 
			}//get sum array. 
							
			sql="( 2<>2 ";
			for(int pi=0;pi<plus.length;pi++){
				item=plus[pi].replaceAll(check_type, "").trim();
				try{ Integer.valueOf(item); } catch(Exception e){
					if(Api.getDebugStatus()) e.printStackTrace();
					throw new Exception("Part2 的 Item 不是数字"+part2);
				}
				sql+=" or b."+fields+"="+ resolvePosition(ugroup_id,upage,check_type,item)+"";
			}//end for：等式连在一起的情况
			sql+=")";
									
		}//end part2有（ 无…的情况
		
		//使用于有括号有连续的....竖排的情况，
		else if (part2.indexOf("…")>0){
			//取出括号内的内容（甲7）
			int parenIndex=0;
			parenIndex=part2.indexOf("(");
			part2=part2.substring(parenIndex+1,part2.indexOf(")",parenIndex));
				
			StringTokenizer stk2=new StringTokenizer(part2,"+");//利用“+”分割
			String plus[]=new String[stk2.countTokens()];
			int sc2=0;
			while(stk2.hasMoreElements()){
				plus[sc2]=(String)stk2.nextElement();
				plus[sc2]=plus[sc2].replaceAll(check_type, "").trim();
				sc2++; 
			}//get sum array. 
							
			sql="( 3<>3 ";
			for(int pi=0;pi<plus.length;pi++){
				item=plus[pi];
				// A …… token must sit between two numbered items and adds each number strictly
				// between them, so (编号3+……+编号7) covers 3 to 7.
				if (item.equals("……")){ //处理连续的部分..一般按照编号来处理
					int start=(Integer.valueOf(plus[pi-1])).intValue();//"……"的前一个编号
					int end=(Integer.valueOf(plus[pi+1])).intValue();//"……"的后一个编号
					for(int m=start+1;m<end;m++){
						sql+=" or b."+fields+"="+resolvePosition(ugroup_id,upage,check_type,String.valueOf(m))+"";
					}//end.
				}
				else{
					try{ Integer.valueOf(item); } catch(Exception e){
						if(Api.getDebugStatus()) e.printStackTrace();
						throw new Exception("Part2 的 Item 不是数字"+part2);
					}
					sql+=" or b."+fields+"="+ resolvePosition(ugroup_id,upage,check_type,item)+"";
				}
			}//end for：等式连在一起的情况
			sql+=")";
						
		}//end part2有（ 又有…的情况	
		
		return sql;		
		}
		catch(Throwable t){
			throw rethrow(t);
		}
	}//end buildItemCondition
	
	
	//把相对的栏号或编号换算成report_data中的实际列号或行号
	private static String resolvePosition(String ugroup_id,String upage,String item_type,String rint){
		String sql="";
		String colcount[];
		try{
			// A 甲 position uses the page's j1col and any other type uses its bhrow; the result is
			// the number plus that base minus one, so item 6 with base 3 gives 8. A missing
			// report_position row makes colcount[0] throw.
			if (item_type.equals("甲")){
				colcount=SqlExecutor.query("select j1col from report_position where ugroup_id='"+ugroup_id+"' and upage='"+upage+"'");
			}
			else{
				colcount=SqlExecutor.query("select bhrow from report_position where ugroup_id='"+ugroup_id+"' and upage='"+upage+"'");			
			}
			return String.valueOf(Integer.parseInt(rint)+Integer.parseInt(colcount[0])-1);
		}
		catch(Exception ee){
			if(Api.getDebugStatus()) ee.printStackTrace();
		   throw ee;
		}
	}//end resolve Position 
	
	
	/**
	 * Turns a cell reference of the form page甲N编号M into alias-qualified tests on upage, ucol and
	 * urow, resolving N and M through that page's report_position row. X甲3编号5 gives upage 'X' plus
	 * ucol and urow tests. 甲 must come before 编号.
	 */
	private static String buildTableRelationCondition(String ugroup_id,String tableSign,String formularX){
		try{
		int part1Index=0,part2Index=0;
		String table1="",part1="",part2="";
		
		part1Index=formularX.indexOf("甲");
		part2Index=formularX.indexOf("编号");
		//确保格式为 表名甲N编号 型的格式
		if(part1Index>=0 && part2Index>=0){
			table1=formularX.substring(0,part1Index);
			part1=formularX.substring(part1Index+1,part2Index);
			part2=formularX.substring(part2Index);
			return tableSign+".upage='"+table1+"' and "+tableSign+".ucol="+resolvePosition(ugroup_id,table1,"甲",part1)+" and "+tableSign+".urow="+resolvePosition(ugroup_id,table1,"编号",part2.replaceAll("编号", ""));
		}
		else{
			throw new Exception("表间关系的格式不对"+formularX);
		}
		}
		catch(Throwable t){
			throw rethrow(t);
		}
	}	
	
	//不声明地抛出受检异常
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T{
		// The cast to the type variable is erased, so any Throwable, checked ones included, leaves
		// unchanged; the RuntimeException return type only lets callers write throw rethrow(t).
		throw (T)thrown;
	}
}//end class
