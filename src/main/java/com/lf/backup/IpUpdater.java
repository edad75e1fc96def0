/*
 * Keeps a remote address-update service informed of this host's account and port: configuration
 * comes from row '001' of xt_enetip, account details from a query page at serverAddr or
 * backupAddr, and a background thread posts the account, password, port and related values to
 * apiUrl and backupApiUrl at a fixed interval. start() validates the account with checkAccount,
 * stores status "1" and launches the thread; stop() stores "0", clears the recorded updater and
 * posts blank port and host values; ensureRunning() relaunches the thread when status is "1" but
 * no updater is recorded. start, stop, ensureRunning and loadAccountInfo first call loadConfig
 * while status is still null, and loadConfig in turn calls loadAccountInfo.
 */
package com.lf.backup;

import com.lf.db.SqlExecutor;
import com.lf.db.UpdateExecutor;
import com.lf.util.HttpRequestProxy;
import com.lf.util.MAC;
import com.lf.util.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * All state is static and shared by every caller and the updater thread; only instance is
 * volatile, and stop() clearing it after setting status is what ends the loop in run().
 */
public class IpUpdater implements Runnable
{
	public static String recordId = null;
	public static String status = null;
	public static String account = null;
	public static String password = null;
	/**
	 * When "1", run() also posts hostIp and jxtype.
	 */
	public static String jxType = null;
	public static String hostIp = null;
	public static String port = null;
	/**
	 * Seconds between update posts, kept as text; run() sleeps 10 seconds when it parses to 0.
	 */
	public static String flushInterval = null;
	public static String serverAddr = null;
	public static String backupAddr = null;
	public static String lastStatus = null;
	public static String serverUrl = null;
	public static String infoUrl = null;
	public static String startDate = null;
	public static String endDate = null;
	/**
	 * HTML fragment built in loadAccountInfo from the remaining-days count.
	 */
	public static String expireNotice = null;
	/**
	 * Update endpoint parsed from the account query: null until loadAccountInfo runs, "" when the
	 * reply was malformed.
	 */
	public static String apiUrl = null;
	public static String backupApiUrl = null;
	
	private static volatile IpUpdater instance = null;
	
	// 启用虚拟服务
	public static void start()
	{
		
		// 若状态尚未置入，先初始化配置信息
		if(status == null)
			loadConfig();
		
		// Calling start() while status is already "1" returns here, so this path does not launch a
		// second thread.
		if(status.equals("1")) // 已经启动
		{
			return;
		}
		
		// A non-blank message from checkAccount means the account is unusable; checkAccount is
		// called again to build the message, which is thrown unchecked.
		if( !Util.isBlankString(checkAccount()))
		{
			throw sneakyThrow(new Exception("无法启动E网精灵虚拟网址服务！原因：<font color=red>" +
											checkAccount() + "！</font>"));
		}

		// Status is stored before the thread starts, so after a restart loadConfig reads "1" and
		// ensureRunning can resume updating.
		status = "1";
		saveConfig();

		if(apiUrl == null)
			loadAccountInfo();
		
		// 启动定时更新线程
		instance = new IpUpdater();
		new Thread(instance).start();
	}
	
	// 停用虚拟服务
	public static void stop()
	{
		// 若状态尚未置入，先初始化配置信息
		if(status == null)
			loadConfig();
		
		if(status.equals("0")) // 已经停止
		{
			return;
		}
		
		// 模拟一条断开连接的记录
		Map params = new HashMap();
		params.put("zhanghao", account);
		params.put("passwd", password);
		params.put("port", "");
		params.put("host_ip", "");
		params.put("jxtype", "1");
		
		// status and instance are cleared before the posts, so the update thread leaves its loop
		// at its next check even while these posts are in progress.
		status = "0";
		saveConfig();
		instance = null;
		
		
		// Posts the blank port and host_ip with jxtype "1" to apiUrl and, when set, backupApiUrl,
		// with the charset name "GBK".
		String result = HttpRequestProxy.doPost(apiUrl, params, "GBK");
		String result2 = "";
		if( !Util.isBlankString(backupApiUrl))
		{
			result2 = HttpRequestProxy.doPost(backupApiUrl, params, "GBK");
		}
		
		if(result != null && !Util.isBlankString(result.trim()))
			System.out.println("IP更新为空白:" + result.trim());
	}
	
	public static void ensureRunning()
	{
		if(status == null)
			loadConfig();
		
		// Relaunches only when the stored status says running and no updater is recorded, as after
		// a restart where loadConfig read status "1".
		if(status.equals("1") && instance == null)
		{
			// 启动定时更新线程
			instance = new IpUpdater();
			new Thread(instance).start();
		}
	}
	
	// 返回当期账户开通网站、开始日期、结束日期
	// [0]status
	// [1]recordId：号码ID
	// [2]account：虚拟帐号
	// [3]password：密码
	// [4]flushInterval：间隔秒
	// [5]serverAddr：服务器网址
	// [6]backupAddr：备用服务器网址
	// [7]port：当前端口号
	// [8]serverUrl：域名查询服务器网址
	// [9]startDate：开始日期
	// [10]endDate：结束日期
	//[11]expireNotice: 到期提醒信息
	//[12]jxType: 是否用IP方式登录，默认用虚拟号登录
	//[13]hostIp: 当前主机IP地址
	//[14]infoUrl: 网站查看和注册的服务器地址
	public static String[] loadAccountInfo()
	{
		// 若状态尚未置入，先初始化配置信息
		if(status == null)
			loadConfig();

		// If serverAddr gives a blank reply, backupAddr is tried once; the reply is trimmed before
		// parsing.
		String pageContent = fetchUrl(serverAddr + "?method=queryDate&zhanghao=" + account + "&passwd=" + password).trim();
		if(Util.isBlankString(pageContent) && !Util.isBlankString(backupAddr))
		{
			pageContent = fetchUrl(backupAddr + "?method=queryDate&zhanghao=" + account + "&passwd=" + password).trim();
		}
		// A missing or leading "|", or a missing or misplaced later marker, clears every derived
		// field, so apiUrl becomes "" rather than staying null.
		if( Util.isBlankString(pageContent) || pageContent.indexOf("|") <= 0 || !markersInOrder(pageContent))
		{
			serverUrl = "";
			startDate = "";
			endDate = "";
			expireNotice = "";
			infoUrl = "";
			apiUrl = "";
			backupApiUrl = "";
		}else
		{
			serverUrl = pageContent.substring(0, pageContent.indexOf("|"));
			// 若没有带前缀，则增加http://前缀
			if( !Util.isBlankString(serverUrl) && !serverUrl.startsWith("http"))
				serverUrl = "http://" + serverUrl;
				
			// These substrings rely on every marker being present and in order, which the check
			// above ensures.
			startDate = pageContent.substring(pageContent.indexOf("|") + 1, pageContent.indexOf("@"));
			endDate = pageContent.substring(pageContent.indexOf("@") + 1, pageContent.indexOf("~"));
			expireNotice = pageContent.substring(pageContent.indexOf("~") + 1, pageContent.indexOf("$"));
			// A negative day count means expired; otherwise the shown count is days + 1, so "9"
			// shows 10 in red and "10" shows 11 in blue.
			if(Util.intValue(expireNotice) < 0)
			{
				expireNotice = ",<font color=red>该帐号已过期,请及时续费!</font>";
			}else if(Util.intValue(expireNotice) + 1 <= 10)
			{
				expireNotice = ",距离失效日期还有<font color=red><b>" + (Util.intValue(expireNotice) + 1) + "</b></font>天,请及时续费!";
			}else
			{
				expireNotice = ",距离失效日期还有<font color=blue><b>" + (Util.intValue(expireNotice) + 1) + "</b></font>天,感谢您的使用!";
			}
			
			infoUrl = pageContent.substring(pageContent.indexOf("$") + 1, pageContent.indexOf("^"));
			// 若没有带前缀，则增加http://前缀
			if( !Util.isBlankString(infoUrl) && !infoUrl.startsWith("http"))
				infoUrl = "http://" + infoUrl;
			
			apiUrl = pageContent.substring(pageContent.indexOf("^") + 1, pageContent.indexOf("*"));
			backupApiUrl = pageContent.substring(pageContent.indexOf("*") + 1, pageContent.length());
		}
			
		// apiUrl and backupApiUrl are updated above but are not part of the returned array.
		return new String[] { status, recordId, account, password, flushInterval, serverAddr, backupAddr,
				port, serverUrl, startDate, endDate, expireNotice, jxType, hostIp, infoUrl};
	}
	
	public static void loadConfig()
	{
		// Expects at least seven values in select order: status is index 5 and the addr column,
		// used as serverAddr, index 6.
		String[] result = SqlExecutor.query("select id,zhanghao,passwd,port,flush,status,addr From xt_enetip where id='001'");
		status = result[5];
		lastStatus = result[5];
		recordId = result[0];
		account = result[1];
		password = result[2];
		port = result[3];
		flushInterval = result[4];
		serverAddr = result[6];
		
		// status is already set, so the null check inside loadAccountInfo does not call back into
		// loadConfig.
		loadAccountInfo(); // 同时加载虚拟账户信息
	}
	
	
	
	public static void saveConfig()
	{
		// Only status, account, password and port are written; flushInterval and the server
		// address keep their stored values.
		UpdateExecutor.executeUpdate("update xt_enetip set status='" + quoteLiteral(status) + "',zhanghao='" + quoteLiteral(account) + "',passwd='" + quoteLiteral(password) + "',port='" + quoteLiteral(port) +
				"' where id='001'");
	}
	
	// 检查返回内容中的分隔符是否齐全且顺序正确
	private static boolean markersInOrder(String content)
	{
		// Only first occurrences count: "a|b@c~d$e^f*g" passes, while a reply without "@" gives
		// index -1, which is not after "|", and fails.
		int last = content.indexOf("|");
		String[] markers = { "@", "~", "$", "^", "*" };
		for(int i = 0; i < markers.length; i++)
		{
			int next = content.indexOf(markers[i]);
			if(next <= last)
				return false;
			last = next;
		}
		return true;
	}
	
	// 将字符串中的单引号转义，用于SQL字符串常量
	private static String quoteLiteral(String value)
	{
		// Same quote doubling as in ExcelUtil: a'b becomes a''b.
		return String.valueOf(value).replace("'", "''");
	}
	
	public void run()
	{
		// The loop runs until stop() sets status to "0", another updater replaces this one, or
		// the account is blank.
		while(instance == this && status.equals("1") && !Util.isBlankString(account))
		{
			if(status.equalsIgnoreCase("1")) // 连接
			{
				
					// The parameters are rebuilt on each pass, so changes to port, jxType or
					// hostIp reach the next post.
					Map params = new HashMap();
					params.put("zhanghao", account);
					params.put("passwd", password);
					params.put("port", port);
					
					// send mac info to server for check
					params.put("mac", MAC.readMAC());
					
					if( !Util.isBlankString(jxType) && jxType.equalsIgnoreCase("1"))
					{
						params.put("host_ip", hostIp);
						params.put("jxtype", jxType);
					}
					
					
					// 更新IP地址
					String result = HttpRequestProxy.doPost(apiUrl, params, "GBK");
					String result2 = "";
					if( !Util.isBlankString(backupApiUrl))
					{
						result2 = HttpRequestProxy.doPost(backupApiUrl, params, "GBK");
					}
					
					if(result != null && !Util.isBlankString(result.trim()))
						System.out.println("E网精灵返回的消息是:" + result.trim());
					
					try
					{
						
						// Stops the service when at least one endpoint answered with non-blank
						// text and neither answer contains "影响[1]条"; two blank answers keep the
						// loop going, so "error" with no backup stops, while an answer containing
						// "影响[1]条" continues.
						if(  ( ( !Util.isBlankString(result) || !Util.isBlankString(result2) ) && ( (result == null || result != null && result.trim().indexOf("影响[1]条") < 0) && (result2 == null || result2 != null && result2.trim().indexOf("影响[1]条") < 0)) ) 	)
						{
							// 返回的结果不正常，停止服务求（原因可能是IP用户名，密码不对，或者精灵服务器有异常）
							stop();
						}
							
						// After stop() the thread still sleeps once, then exits at the loop check;
						// an interval of "30" sleeps 30000 ms, and 0 falls back to 10 seconds.
						int interval = Util.intValue(flushInterval);
						if(interval == 0)
						{
							Thread.sleep(10 * 1000);
						}else
						{
							Thread.sleep(interval * 1000);
						}
					}catch(InterruptedException ex)
					{
						// An interrupt is only printed; the loop goes on while its conditions
						// hold.
						ex.printStackTrace();
					}catch(Exception ex )
					{
						ex.printStackTrace();
					}
				 
			}
		}
	}
	
	// 检查当前账户是否还有效
	public static String checkAccount()
	{
			
		// Sends the account, password and the value of MAC.readMAC() to serverAddr, then to
		// backupAddr on a blank reply; the reply is matched by substring, and "" means the account
		// is usable, which start() relies on.
		String pageContent = fetchUrl(serverAddr + "?zhanghao=" + account + "&passwd=" + password + "&mac=" + MAC.readMAC());
		if(Util.isBlankString(pageContent) && !Util.isBlankString(backupAddr))
		{
			pageContent = fetchUrl(backupAddr + "?zhanghao=" + account + "&passwd=" + password + "&mac=" + MAC.readMAC());
		}
		if(Util.isBlankString(pageContent))
		{
			return "当前服务器已失效,请尝试连接其他服务器!";
		}else if( !Util.isBlankString(pageContent) && pageContent.indexOf("帐号或者密码有误") >= 0)
		{
			return "帐号或者密码错误";
		}else if( !Util.isBlankString(pageContent) && pageContent.indexOf("帐号已过期") >= 0)
		{
			// Reloads the account info so that startDate and endDate can go into the expiry
			// message.
			loadAccountInfo();
			return "E网精灵虚拟帐号" + account + "的有效期是" + startDate + " 至 " + endDate + ",该帐号已过期,请及时续费";
		}else
		{
			
			// 该帐户可用
			return "";
		}
	}
	
	public static String fetchUrl(String urlString)
	{
		// Returns the body with each line ending in "\n", read with the platform default charset;
		// an IOException is printed, and whatever was read so far, possibly "", is returned.
		StringBuffer html = new StringBuffer();
		BufferedReader br = null;
		try
		{
			URL url = new URL(urlString);
			URLConnection urlConnection = url.openConnection();
			br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
			String line = null;
			while ((line = br.readLine()) != null)
			{
				html.append(line + "\n");
			}
			if( br != null)
				br.close();
			// Nulling br after the close means the finally block closes it only when reading
			// failed.
			br = null;
		}catch(IOException ex)
		{
			System.out.println(ex.toString());
		}finally
		{
			if( br != null)
			{
				try
				{
					br.close();
				}catch(IOException ex)
				{
					System.out.println(ex.toString());
				}
			}
		}
		return html.toString();
		
	}
	
	// 不声明受检异常而直接抛出
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// Same unchecked rethrow as in ExcelUtil: T is inferred as RuntimeException at the call
		// site, so checked exceptions pass without a throws clause.
		throw (T) thrown;
	}
	
}
