/*
 * Drives an online self-upgrade of the installed application. checkUpdate asks a remote server
 * whether a newer version exists. runUpgrade then downloads and unzips the package, picks the
 * database service and JDBC URL with detectService, backs up the install directories, applies the
 * package and records the new version. Progress, status text, outcome and the running flag live in
 * public static fields that each step updates. The needed order is checkUpdate, which sets
 * installDir and packageSize, then detectService, which sets serviceName and jdbcUrl, before any
 * backup, restore or executeSql call.
 */
package com.lf.backup;

import com.lf.db.SqlExecutor;
import com.lf.jxc.Api;
import com.lf.util.HttpRequestProxy;
import com.lf.util.SortUtils;
import com.lf.util.Util;
import com.lf.util.Zip;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;

import org.apache.commons.io.FileUtils;

public class UpgradeManager {
    /**
     * Set true at the start of runUpgrade and cleared on its exit paths. resultMessage is null
     * during a run, "ok" after success and a failure text otherwise.
     */
    public static boolean upgrading = false;
    public static String resultMessage = null;
    /**
     * Size reported by the server. downloadPackage treats it as KB when computing progress, and 0
     * leaves progress unchanged during the download.
     */
    public static int packageSize = 0;
    /**
     * Percentage set stage by stage: 1 to 5 for the check, 5 to 55 for the download, 57 to 60 for
     * unzipping, 61 to 74 for the backup, 75 to 98 for applying and 100 when done. restoreSystem
     * reuses 80 to 100.
     */
    public static int progress = 0;
    /**
     * Root of the installation, taken from xt_info column 13 in checkUpdate. Every path in the
     * class is built by appending to it.
     */
    public static String installDir = "";
    public static String statusText = "";
    private static String namedServiceName = "MSSQL$MINIJDL";
    private static String defaultServiceName = "MSSQLSERVER";
    /**
     * serviceName and jdbcUrl stay empty until detectService chooses one of the two pairs above.
     */
    private static String serviceName = "";
    /**
     * Service restarted by applyUpgrade once the new files are copied. It is separate from the
     * database service held in serviceName.
     */
    private static String appServiceName = "minijdl";
    private static String altJdbcUrl = "jdbc:jtds:sqlserver://localhost:1428/minijdl";
    private static String defaultJdbcUrl = "jdbc:jtds:sqlserver://localhost:1433/minijdl";
    private static String jdbcUrl = "";

    public UpgradeManager() {
    }

    public static void resetProgress() {
        progress = 0;
        statusText = "";
    }


    /**
     * Returns null when the request fails or the reply is empty, and an empty array when the
     * installed version is not older. Otherwise it returns seven entries: offered version, date,
     * download URL, size, installed version, then xt_info columns 14 and 13. It always sets
     * installDir from the reply path, and sets packageSize only when a newer version is offered.
     */
    public static String[] checkUpdate() {
        String server = "http://update.vendor.example/check_new_update.jsp";
        HashMap map = new HashMap();
        // The xt_info row is read by position, so indices 1 to 15 depend on the table's column
        // order. They are posted as named form fields.
        String[] res = SqlExecutor.query("select top 1 * from xt_info");
        map.put("product", res[1]);
        map.put("sn", res[2]);
        map.put("company", res[3]);
        map.put("postcode", res[4]);
        map.put("address", res[5]);
        map.put("website", res[6]);
        map.put("person", res[7]);
        map.put("telephone", res[8]);
        map.put("mobile", res[9]);
        map.put("fax", res[10]);
        map.put("qq", res[11]);
        map.put("currentversion", res[15]);
        map.put("starttime", res[12]);

        try {
            String resp = HttpRequestProxy.doPost(server, map, "UTF-8");
            if (resp != null && resp.length() != 0) {
                String[] result = new String[7];
                result[0] = Util.getParm(resp, "version");
                result[1] = Util.getParm(resp, "date");
                result[2] = Util.getParm(resp, "url");
                result[3] = Util.getParm(resp, "size");
                result[4] = res[15];
                result[5] = res[14];
                result[6] = res[13];
                installDir = res[13];
                // String.compareTo compares lexicographically. For example, installed "2.1"
                // against offered "2.3" gives a negative value, so the update is offered.
                int len = res[15].compareTo(result[0]);
                if (len < 0) {
                    packageSize = Util.intValue(result[3]);
                    return result;
                } else {
                    return new String[0];
                }
            } else {
                return null;
            }
        } catch (Exception error) {
            if(Api.getDebugStatus()){
                error.printStackTrace();
            }

            return null;
        }
    }

    public static void runUpgrade() throws IOException, ClassNotFoundException, InterruptedException, SQLException {
        resetProgress();
        upgrading = true;
        resultMessage = null;
        progress = 1;
        statusText = "正在向服务器请求新版本...";
        String[] update = checkUpdate();
        // A null result and an empty result from checkUpdate both fall to the final else branch
        // with the connection-failure message.
        if (update != null && update.length != 0) {
            progress = 5;
            statusText = "已通过服务器验证，开始下载升级文件...";

            try {
                downloadPackage(update);
            } catch (Exception downloadError) {
                if(Api.getDebugStatus()){
                    downloadError.printStackTrace();
                }

                statusText = "下载升级文件失败...升级失败...请稍后再试!";
                upgrading = false;
                resultMessage = "下载升级文件失败...升级失败...请稍后再试!";
                cleanupTemp();
                return;
            }

            // detectService needs installDir, which checkUpdate has set, and must run before
            // backupSystem, because net stop/start and executeSql use the serviceName and jdbcUrl
            // it sets.
            detectService();

            progress = 61;
            statusText = "正在备份原系统...";

            try {
                backupSystem();
            } catch (Exception backupError) {
                if(Api.getDebugStatus()){
                    backupError.printStackTrace();
                }

                statusText = "备份原系统时发生了错误,...升级失败...请稍后再试!";
                upgrading = false;
                resultMessage = "备份原系统时发生了错误,...升级失败...请稍后再试!";
                // backupSystem may have stopped the database service before it failed, so the
                // service is started again and given ten seconds before the temporary files are
                // removed.
                String command = "cmd /c net start "+ serviceName;
                Process p = Runtime.getRuntime().exec(command);
                p.waitFor();
                Thread.sleep(10000L);
                cleanupTemp();
                return;
            }

            progress = 75;
            statusText = "正在执行升级流程...";
            try {
                applyUpgrade();
            } catch (Exception upgradeError) {
                if(Api.getDebugStatus()){
                    upgradeError.printStackTrace();
                }
                statusText = "升级失败...开始恢复原系统...";

                try {
                    // A failed apply calls restoreSystem to copy the backup directories back. If
                    // that also fails, the message points to installDir/backup for manual
                    // recovery.
                    restoreSystem();
                    upgrading = false;
                    resultMessage = "在升级过程中遇到了异常情况，升级失败。";
                    return;
                } catch (Exception restoreError) {
                    if(Api.getDebugStatus()){
                        restoreError.printStackTrace();
                    }
                    statusText = "无法恢复原系统..升级失败,原系统的备份存放在目录下，请手工恢复。";
                    upgrading = false;
                    resultMessage = "升级失败，并且无法恢复原系统,原系统的备份存放在" + installDir + "/backup/目录下，请手工恢复。";
                    cleanupTemp();
                    String command = "cmd /c net start "+ serviceName;
                    Process p = Runtime.getRuntime().exec(command);
                    p.waitFor();
                    Thread.sleep(10000L);
                    return;
                }
            }

            progress = 100;
            statusText = "升级成功！";
            upgrading = false;
            resultMessage = "ok";
            cleanupTemp();
            // The version record is written last, after cleanup, through executeSql with the
            // jdbcUrl from detectService. update[1] holds the date and update[0] the version.
            executeSql("update xt_info set version_date=\'" + update[1] + "\',current_version=\'" + update[0] + "\'");
        } else {
            upgrading = false;
            resultMessage = "失败原因：无法连接到服务器，请稍后再试！";
        }
    }

    /**
     * Streams the file at update[2] to installDir/update/update.zip in 4096-byte chunks, then
     * unzips it into installDir/update/unzip, where applyUpgrade reads it. The finally block
     * closes the file, stream and connection when an exception stops the work.
     */
    private static void downloadPackage(String[] update) throws IOException {
        FileOutputStream fos = null;
        BufferedInputStream bis = null;
        HttpURLConnection httpUrl = null;
        File dir = new File(installDir + "/update");
        // mkdir creates only the last level, so installDir itself must already exist.
        if (!dir.exists()) {
            dir.mkdir();
        }

        String filePath = installDir + "/update/update.zip";
        String unzippath = installDir + "/update/unzip";

        try {
            URL url = new URL(update[2]);
            final int BUFFER_SIZE = 4096;
            byte[] buf = new byte[BUFFER_SIZE];
            int size = 0;
            httpUrl = (HttpURLConnection) url.openConnection();
            httpUrl.connect();
            bis = new BufferedInputStream(httpUrl.getInputStream());
            File saveFile = new File(filePath);
            fos = new FileOutputStream(saveFile);
            if(Api.getDebugStatus()){
                System.out.println("正在获取链接[" + update[2] + "]的内容...\n将其保存为文件[" + filePath + "]");
            }
            int totalReadSize = 0;

            while ((size = bis.read(buf)) != -1) {
                fos.write(buf, 0, size);
                totalReadSize += size;
                // totalReadSize counts bytes and packageSize is in KB. With packageSize 2048 and
                // 1,048,576 bytes read, 1048576*50/1024/2048 = 25, so progress is 30; the cap
                // keeps it at most 55. The 50L makes the product a long.
                if (packageSize > 0) progress = 5 + (int) Math.min(50, totalReadSize * 50L / 1024 / packageSize);
                statusText = "已通过服务器验证，正在下载升级文件...已下载："+String.valueOf(totalReadSize)+"KB / "+String.valueOf(packageSize)+"KB.";
            }

            fos.close();
            bis.close();
            httpUrl.disconnect();
            progress = 57;
            statusText = "正在释放升级程序...";
            Zip uz = new Zip();
            uz.unZip(filePath, unzippath);
            progress = 60;
            statusText = "升级程序释放成功...";
        } finally {
            if (fos != null) {
                fos.close();
            }

            if (bis != null) {
                bis.close();
            }

            if (httpUrl != null) {
                httpUrl.disconnect();
            }
        }
    }

    /**
     * Stops the database service and waits ten seconds. It then copies seven directories from
     * installDir into installDir/backup, starts the service again and waits another ten seconds.
     * copyDirectoryToDirectory nests each source under the target, giving backup/common,
     * backup/dbdata and so on, the layout restoreSystem reads. Failures are rethrown unchecked to
     * runUpgrade's backup handler.
     */
    private static void backupSystem() {
        progress = 62;
        String commands = "cmd /c net stop "+ serviceName;
        try {
            Process process = Runtime.getRuntime().exec(commands);
            process.waitFor();
            Thread.sleep(10000L);
            progress = 63;
            File srcdic = new File(installDir + "/common");
            File tagdic = new File(installDir + "/backup");
            if (!tagdic.exists()) {
                tagdic.mkdir();
            }

            FileUtils.copyDirectoryToDirectory(srcdic, tagdic);
            progress = 64;
            // dbdata is copied while the database service is stopped, so its files are not being
            // written during the copy.
            File dbsrcdic = new File(installDir + "/dbdata");
            FileUtils.copyDirectoryToDirectory(dbsrcdic, tagdic);
            progress = 66;
            File websrcdic = new File(installDir + "/webapps");
            FileUtils.copyDirectoryToDirectory(websrcdic, tagdic);
            progress = 69;
            File adminsrcdic = new File(installDir + "/admin");
            FileUtils.copyDirectoryToDirectory(adminsrcdic, tagdic);
            progress = 70;
            File confsrcdic = new File(installDir + "/conf");
            FileUtils.copyDirectoryToDirectory(confsrcdic, tagdic);
            progress = 71;
            File binsrcdic = new File(installDir + "/bin");
            FileUtils.copyDirectoryToDirectory(binsrcdic, tagdic);
            progress = 72;
            File serversrcdic = new File(installDir + "/server");
            FileUtils.copyDirectoryToDirectory(serversrcdic, tagdic);
            progress = 73;
            //start service
            commands = "cmd /c net start "+serviceName;
            process = Runtime.getRuntime().exec(commands);
            process.waitFor();
            Thread.sleep(10000L);
            progress = 74;
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    /**
     * Reverses backupSystem. With the database service stopped, each backup directory is copied
     * into installDir, overwriting files of the same name. Files that exist only in installDir,
     * such as ones the upgrade added, stay. The service is then restarted.
     */
    private static void restoreSystem() {
        String commands = "cmd /c net stop "+serviceName;
        try {
            Process process = Runtime.getRuntime().exec(commands);
            process.waitFor();
            Thread.sleep(10000L);
            File srcdic = new File(installDir);
            File tagdic = new File(installDir + "/backup/common");
            FileUtils.copyDirectoryToDirectory(tagdic, srcdic);


            progress = 80;
            File dbsrcdic = new File(installDir + "/backup/dbdata");
            FileUtils.copyDirectoryToDirectory(dbsrcdic, srcdic);


            progress = 82;
            File websrcdic = new File(installDir + "/backup/webapps");
            FileUtils.copyDirectoryToDirectory(websrcdic, srcdic);

            progress = 84;
            File adminsrcdic = new File(installDir + "/backup/admin");
            FileUtils.copyDirectoryToDirectory(adminsrcdic, srcdic);


            progress = 86;
            File confsrcdic = new File(installDir + "/backup/conf");
            FileUtils.copyDirectoryToDirectory(confsrcdic, srcdic);
            File binsrcdic = new File(installDir + "/backup/bin");
            FileUtils.copyDirectoryToDirectory(binsrcdic, srcdic);


            progress = 90;
            File serversrcdic = new File(installDir + "/backup/server");
            FileUtils.copyDirectoryToDirectory(serversrcdic, srcdic);

            progress = 95;
            //start sqlserver
            commands = "cmd /c net start "+serviceName;
            process = Runtime.getRuntime().exec(commands);
            process.waitFor();
            Thread.sleep(10000L);
            progress = 100;
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    /**
     * Applies the unzipped package in a fixed order: delete listed directories, delete listed
     * files, run the SQL scripts in data/, copy webroot into webapps/ROOT, copy sysroot over
     * installDir, then restart the application service. Any failure is rethrown unchecked so
     * runUpgrade can call restoreSystem.
     */
    private static void applyUpgrade() {
        String commands = "";
        try {
            progress = 75;
            statusText = "正在删除不用的目录...";
            File unzipdir = new File(installDir + "/update/unzip/del/dirlist.txt");
            String[] list;
            if (unzipdir.exists()) {
                String tag1 = FileUtils.readFileToString(unzipdir);
                // dirlist.txt holds one path per CRLF-separated line. Each path is appended
                // directly to installDir, so "/webapps/old" becomes installDir + "/webapps/old"
                // and entries need a leading slash.
                list = Util.segmentString(tag1, "\r\n");

                for (int i = 0; i < list.length; ++i) {
                    File del = new File(installDir + list[i]);
                    FileUtils.deleteDirectory(del);
                }
            }

            progress = 78;
            statusText = "正在删除不用的文件...";
            unzipdir = new File(installDir + "/update/unzip/del/filelist.txt");
            if (unzipdir.exists()) {
                String tag2 = FileUtils.readFileToString(unzipdir);
                list = Util.segmentString(tag2, "\r\n");

                for (int j = 0; j < list.length; ++j) {
                    File del1 = new File(installDir + list[j]);
                    // Listed files are only scheduled for deletion when the JVM exits, while
                    // listed directories are deleted at once.
                    FileUtils.forceDeleteOnExit(del1);
                }
            }

            progress = 80;
            statusText = "正在升级数据库...";
            String tag3 = installDir + "/update/unzip/data/";
            File srcdir = new File(tag3);
            File[] list1 = srcdir.listFiles();
            // The scripts run in the order SortUtils gives. Each non-blank file is sent whole as
            // one statement through executeSql and committed on its own, so earlier scripts stay
            // applied if a later one fails.
            SortUtils.sort(list1);

            String tmp = "";
            for (int i = 0; i < list1.length; i++) {
                tag3 = FileUtils.readFileToString(list1[i]);
                if (!Util.isBlankString(tag3)) {
                    executeSql(tag3);
                }
            }

            progress = 85;
            statusText = "正在升级程序文件...";
            String srcdic1 = installDir + "/update/unzip/webroot";
            String tagdic1 = installDir + "/webapps/ROOT";
            File srcFile1 = new File(srcdic1);
            File tagFile1 = new File(tagdic1);
            // copyDirectory merges into the target, overwriting files of the same name and keeping
            // the rest.
            FileUtils.copyDirectory(srcFile1, tagFile1);
            progress = 90;
            srcdic1 = installDir + "/update/unzip/sysroot";
            tagdic1 = installDir;
            srcFile1 = new File(srcdic1);
            tagFile1 = new File(tagdic1);
            FileUtils.copyDirectory(srcFile1, tagFile1);
            progress = 98;
            statusText = "正在重启服务...";
            // Both net commands run in one cmd process joined by &&, so the start runs only if the
            // stop succeeds.
            commands = "cmd /c net stop "+appServiceName+" && net start "+appServiceName;
            Process process = Runtime.getRuntime().exec(commands);
            process.waitFor();
            Thread.sleep(10000L);

        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    /**
     * Deletes the unzip directory at once but only schedules update.zip for deletion at JVM exit.
     * installDir/update and installDir/backup remain.
     */
    private static void cleanupTemp() throws IOException {
        File dir = new File(installDir + "/update/unzip");
        if (dir.exists()) {
            FileUtils.deleteDirectory(dir);
        }

        dir = new File(installDir + "/update/update.zip");
        FileUtils.forceDeleteOnExit(dir);
    }

    /**
     * Loads the jTDS driver class and connects to jdbcUrl, which is empty until detectService has
     * run.
     */
    private static Connection openConnection() throws ClassNotFoundException, SQLException {
        String driverName = "net.sourceforge.jtds.jdbc.Driver";
        Class.forName(driverName);
        return DriverManager.getConnection(jdbcUrl);
    }

    /**
     * Opens a new connection for each call and runs the text as one update with auto-commit off.
     * It commits only if executeUpdate returns normally, and finally closes the statement and
     * connection in every case.
     */
    private static void executeSql(String tmpsql) throws ClassNotFoundException, SQLException {
        Connection conn = null;
        PreparedStatement pStmt = null;

        if (Api.getDebugStatus()) {//调试
            System.out.println(tmpsql);
        }
        conn = openConnection();//静态方法，获取一个新连接。

        try {
            conn.setAutoCommit(false);
            pStmt = conn.prepareStatement(tmpsql);
            pStmt.executeUpdate();
            conn.commit();
        } finally {
            if (pStmt != null) {
                pStmt.close();
            }
            if (conn != null) {
                conn.close();
            }
        }
    }

    private static void detectService() throws IOException {
        String serverxml = installDir + "/conf/server.xml";
        String text = FileUtils.readFileToString(new File(serverxml));
        // If the server.xml text contains ":1428" after its first character, the named service and
        // the port-1428 URL are chosen. Otherwise the default service and port 1433 are used.
        if (text.indexOf(":1428") > 0) {//硬编码
            serviceName = namedServiceName;
            jdbcUrl = altJdbcUrl;
        } else {
            serviceName = defaultServiceName;
            jdbcUrl = defaultJdbcUrl;
        }

    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the erased type T lets a checked throwable escape without a throws clause.
        // The RuntimeException return type only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }

}
