/*
 * Backs up the application's database and web files into a dated folder, either on demand or daily
 * on a timer, and writes a Windows batch script there that restores that backup. All state is
 * shared through public static fields. saveSettings stores the path, mode and hour in the single
 * xt_backup row with id '001'. startSchedule reads that row back and arms a Timer whose
 * BackupTask.run calls backupTo. backupTo issues the database backup command, copies the web root
 * (and a sibling common\lib when present), then calls writeRestoreScript.
 */
package com.lf.backup;

import com.lf.db.SqlExecutor;
import com.lf.db.UpdateExecutor;
import com.lf.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.FileUtils;

public class BackupTask extends TimerTask {
    /**
     * Holds "auto" or "manu" once set; while it is null or "auto", startSchedule may arm the
     * timer, and any other value makes it return at once.
     */
    public static String backupType;
    public static String backupPath = "d:/backup/minijdl";
    /**
     * Non-null only while a daily schedule is armed; startSchedule refuses to arm a second one, so
     * callers cancel and null it before rescheduling.
     */
    public static Timer timer = null;
    public static String databaseName="minijdl";
    /**
     * Stays empty until loadConfig or saveSettings sees a request, and backupTo copies whatever
     * directory this names.
     */
    public static String webRootPath="";

    public BackupTask() {
    }

    /**
     * Config columns are used by index: 1 is the path, 2 the type and 3 the hour. The row is read
     * fresh, so callers must have saved settings before calling this.
     */
    public static void startSchedule(){        
        if(timer!=null){ return;}
        if(backupType!=null&&!backupType.equalsIgnoreCase("auto")){ return;}
        String[] config = readConfig();
        backupType = config[2];
        if(config[2].equalsIgnoreCase("auto")){
            int hourInt = Integer.parseInt(config[3]);
            timer = new Timer();
            backupPath=config[1];
            String[] s = Util.getCalendar();
            int yearInt = Integer.parseInt(s[0]);
            // The month from Util.getCalendar is treated as 1-based and lowered by one because
            // Calendar months start at zero.
            int monthInt = Integer.parseInt(s[1])-1;
            int dayInt = Integer.parseInt(s[2]);
            Calendar startCal = Calendar.getInstance();
            startCal.set(yearInt, monthInt, dayInt, hourInt,0,0);
            // If today's slot has already passed, the first run moves to tomorrow; for example, at
            // 14:30 with hour "02", today's 02:00 is past, so the first run is tomorrow at 02:00.
            if(startCal.getTimeInMillis() < System.currentTimeMillis()){
                startCal.add(Calendar.DAY_OF_MONTH, 1);
            }
            // The period is 1000*60*60*24 = 86,400,000 ms, so the backup repeats every 24 hours
            // after the first run.
            timer.schedule(new BackupTask(), startCal.getTime(), 1000*60*60*24);
        }
    }

    /**
     * Same query as readConfig, but it first records the web root from the request so later
     * backups know which directory to copy.
     */
    public static String[] loadConfig(HttpServletRequest request){
        webRootPath=request.getSession().getServletContext().getRealPath("/");
        return SqlExecutor.query("select id,backuppath,backuptype,backuptime,dbtype from xt_backup where id='001'");
    }
    
    public static String[] readConfig(){
        return SqlExecutor.query("select id,backuppath,backuptype,backuptime,dbtype from xt_backup where id='001'");
    }

    /**
     * Returns an empty string for anything but POST, and the success message otherwise; any
     * failure is rethrown unchecked via sneakyThrow.
     */
    public static String saveSettings(HttpServletRequest request) {
        try {
            String info = "设置成功!";
            String method = request.getMethod();
            if (!method.equalsIgnoreCase("post")) {
                return "";
            }
            webRootPath=request.getSession().getServletContext().getRealPath("/");
            backupPath = request.getParameter("path");
            // A missing path parameter is an error, while a missing or unknown type falls back to
            // "manu" and a missing hour to "02".
            if (backupPath == null) {
                throw new Exception("传入的参数不正确！属于非正常调用。");
            }
            String type = request.getParameter("backuptype");
            if (type == null || (!type.equalsIgnoreCase("manu")
                    && !type.equalsIgnoreCase("auto"))) {
                type = "manu";
            }
            backupType = type;
            String time = request.getParameter("time");
            if (time == null) {
                time = "02";
            }
            // The target directory is created up front so a bad path fails before the settings row
            // is changed.
            File path = new File(backupPath);
            if (!path.exists()) {
                if (!path.mkdirs()) {
                    throw new Exception("无法创建指定的目录:“"
                            + request.getParameter("path")
                            + "”，请检查目录填写是否正确。");
                }
            }
            String sql = "update xt_backup set ";
            sql += " backuppath='" + Util.checkForSql(backupPath) + "',";
            sql += "backuptype='" + type + "',backuptime='" + Util.checkForSql(time) + "' where id='001'";
            // In manual mode one backup runs at once and any armed schedule is stopped before the
            // row is saved.
            if (type.equalsIgnoreCase("manu")) {
                backupTo(backupPath);
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                UpdateExecutor.executeUpdate(sql);
            } else if (type.equalsIgnoreCase("auto")) {
                // The row is saved before startSchedule because startSchedule reads its settings
                // back from the database. The timer is cleared first, or startSchedule would
                // return early; backupType was already set to "auto", so its type guard passes.
                UpdateExecutor.executeUpdate(sql);
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                startSchedule();
            }
            return info;
          
        } catch (Throwable ex) {
            throw sneakyThrow(ex);
        }
    }

    public static void backupTo(String path) {
        try{
            // Each call writes into path/<Util.getDate()>, so repeated runs with the same date
            // reuse and overwrite one folder.
            File dir = new File(path + "/" + Util.getDate());
            if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    throw new Exception("无法创建指定的目录:“"
                            + dir.getAbsolutePath()
                            + "”，请检查目录填写是否正确。");
                }
            }
            File bak = new File(Util.checkForSql(path + "/" + Util.getDate() + "/minijdl_db.bak"));
            // Any existing .bak from an earlier run that day is deleted before the backup command
            // writes to the same name.
            if (bak.exists()) {
                bak.delete();
            }
            String sql="backup database "+databaseName+" to disk = '"
                    + Util.checkForSql(path + "/" + Util.getDate() + "/minijdl_db.bak") + "'";
            UpdateExecutor.executeUpdate(sql);

            // copyDirectoryToDirectory places the web root inside the dated folder under its own
            // directory name.
            FileUtils.copyDirectoryToDirectory(
                    new File(webRootPath),
                    new File(Util.checkForSql(path + "/" + Util.getDate())));

            // For a web root such as C:\app\webapps\ROOT\, the prefix before "webapps" gives
            // C:\app\, and C:\app\common\lib is copied too only if it exists.
            if(webRootPath.indexOf("webapps")>0&&
                    new File(webRootPath.substring(0, webRootPath.indexOf("webapps")) + "common\\lib").exists()){
                FileUtils.copyDirectoryToDirectory(
                new File(webRootPath.substring(0, webRootPath.indexOf("webapps")) + "common\\lib"),
                new File(Util.checkForSql(path + "/" + Util.getDate())));
            }
            writeRestoreScript(path,Util.getDate());
        }catch(Exception ex){
            throw sneakyThrow(ex);
        }
    }
    
    /**
     * The generated script takes an optional folder name as %1, resolved under the backup path;
     * without it, the script uses the current directory, so it can be run from inside a dated
     * folder.
     */
    private static void writeRestoreScript(String path,String date) throws IOException{
        String script = "";
        script += "\r\n @echo off                                                                                                        ";
        script += "\r\n cls                                                                                                              ";
        script += "\r\n if \"%1\"==\"\" goto default";
        script += "\r\n set restorepath="+path+"\\%1";
        script += "\r\n goto beigin_restore ";
        script += "\r\n :default";
        script += "\r\n set \"restorepath=%cd%\"";
        script += "\r\n :beigin_restore";
        script += "\r\n @echo _______________________________________________________________                                            ";
        script += "\r\n @echo *  ************** !!! 警告!!! *******************             *                                            ";
        script += "\r\n @echo *                                                             *                                            ";
        script += "\r\n @echo *  该程序将自动从备份恢复\"迷你金动力\" 的数据库数据.           *                                          ";
        script += "\r\n @echo *  数据恢复操作将覆盖系统现有的数据库,并且不可恢复.           *                                            ";
        script += "\r\n @echo *  请确认您打算进行数据恢复操作                               *                                            ";
        script += "\r\n @echo *_____________________________________________________________*                                            ";
        // keyinput defaults to n, so pressing Enter at the prompt skips straight to :finished.
        script += "\r\n set keyinput=n";
        script += "\r\n set /p keyinput=确定恢复数据请输入“y”,退出请输入“n”: ";
        script += "\r\n if %keyinput%==y goto beigin_check                                                                                  ";
        script += "\r\n goto finished                                                                                                    ";
        script += "\r\n                                                                                                                  ";
        script += "\r\n :beigin_check";
        // The install directory is read from a registry value; if absent, the user is asked
        // repeatedly until the entered folder contains a common subfolder.
        script += "\r\n for /f \"tokens=1,2,* \" %%i in ('REG QUERY \"HKEY_LOCAL_MACHINE\\SOFTWARE\\lingfei\\minijdl\" ^| find /i \"installDir\"') do set \"jdlPath=%%k\"";
        script += "\r\n if defined jdlPath (goto beigin_do) else (goto path_err)";
        script += "\r\n :path_err";
        script += "\r\n set /p jdlPath=还原系统无法找到软件安装路径,请手工输入软件安装路径:";
        script += "\r\n if exist \"%jdlPath%\\common\" (goto beigin_do) else (goto path_err)";
        script += "\r\n                                                                                                                  ";
        script += "\r\n :beigin_do                                                                                                       ";
        script += "\r\n echo 当前软件安装在:[%jdlPath%]目录中,将启动还原程序。。。。                                                                                                               ";
        script += "\r\n @net stop MINIJDL                                                                                                   ";
        script += "\r\n @net start MSSQL$MINIJDL";
        script += "\r\n echo 正在执行数据恢复，请稍等。。。。                                                                            ";
        // The newer tool path (90) is tried first, and the older one (80) is the fallback; each
        // branch restores from minijdl_db.bak in restorepath.
        script += "\r\n IF EXIST \"%ProgramFiles%\\Microsoft SQL Server\\90\\Tools\\Binn\\osql.exe\" goto ok90  ";
        // When config column 4 equals "msde", the restore command names the local MINIJDL instance
        // with -S; otherwise it connects without a server name.
        if(readConfig()[4].equalsIgnoreCase("msde")){
            script += "\r\n @\"%ProgramFiles%\\Microsoft SQL Server\\80\\Tools\\Binn\\osql.exe\" -E -S %COMPUTERNAME%\\MINIJDL -l 600 -Q\"RESTORE DATABASE "+databaseName+" FROM DISK ='%restorepath%\\minijdl_db.bak'\"    ";
        }else{
            script += "\r\n @\"%ProgramFiles%\\Microsoft SQL Server\\80\\Tools\\Binn\\osql.exe\" -E  -l 600 -Q\"RESTORE DATABASE "+databaseName+" FROM DISK ='%restorepath%\\minijdl_db.bak'\"    ";
        }
        // Jumps past the :ok90 block so only one restore command runs.
        script += "\r\n goto begin_restore                                                                                                    ";
        script += "\r\n :ok90                                                                                                       ";
        if(readConfig()[4].equalsIgnoreCase("msde")){
            script += "\r\n @\"%ProgramFiles%\\Microsoft SQL Server\\90\\Tools\\Binn\\osql.exe\" -E -S %COMPUTERNAME%\\MINIJDL -l 600 -Q\"RESTORE DATABASE "+databaseName+" FROM DISK ='%restorepath%\\minijdl_db.bak'\"    ";
        }else{
            script += "\r\n @\"%ProgramFiles%\\Microsoft SQL Server\\90\\Tools\\Binn\\osql.exe\" -E  -l 600 -Q\"RESTORE DATABASE "+databaseName+" FROM DISK ='%restorepath%\\minijdl_db.bak'\"    ";
        }
        script += "\r\n :begin_restore                                                                                                       ";
        script += "\r\n echo 数据恢复完成，正在启动服务程序，请稍等。。。。                                                              ";
        script += "\r\n @net start MINIJDL                                                                                                  ";
        script += "\r\n echo 正在拷贝相关文件，请稍等。。。。                                                                            ";
        // The script expects the copied web root to sit in a ROOT subfolder of the restore path.
        script += "\r\n @xcopy %restorepath%\\ROOT\\. \"%jdlPath%\\webapps\\ROOT\\.\"   /e/y                          ";
        // Uses the same webapps/common\lib test as backupTo, so the lib copy line appears only
        // when lib was backed up.
        if(webRootPath.indexOf("webapps")>0&&new File(webRootPath.substring(0, webRootPath.indexOf("webapps")) + "common\\lib").exists()){
            script += "\r\n @xcopy %restorepath%\\lib\\. \"%jdlPath%\\common\\lib\\.\"   /e/y                          ";
        }
        script += "\r\n                                                                                                                  ";
        script += "\r\n echo  数据备份恢复完成。。。                                                                                     ";
        script += "\r\n :finished                                                                                                        ";
        script += "\r\n pause                                                                                                        ";
        
        File file = new File(path+"/"+date+"/"+"恢复数据.bat");
        FileOutputStream fos = new FileOutputStream(file);
        // PrintWriter here writes in the platform default charset, which the script's non-ASCII
        // text relies on when run on the same machine.
        PrintWriter pw = new PrintWriter(fos);
        pw.println(script);
        pw.flush();
        pw.close();
        fos.flush();
        fos.close();
    }

    @Override
    public void run() {
        try {
            backupTo(backupPath);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Rethrows any throwable unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because of erasure, the cast to T is never checked at runtime, so checked exceptions
        // pass through unchanged. The RuntimeException return type only lets callers write "throw"
        // so the compiler sees that the path ends.
        throw (T) thrown;
    }
}
