/*
 * Parses a multipart request with Commons FileUpload into a map from field name to FileItem,
 * covering both uploaded files and plain form fields. A request that is not multipart raises an
 * exception, which sneakyThrow rethrows unchecked.
 */
package com.lf.backup;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

public class UploadParser {
    public static Map parseUpload(HttpServletRequest request) {
        HashMap parameters = new HashMap();

        try {
            DiskFileItemFactory factory = new DiskFileItemFactory();
            ServletFileUpload upload = new ServletFileUpload(factory);
            //检查输入请求是否为multipart表单数据。
            if (!ServletFileUpload.isMultipartContent(request)) {
                throw new Exception("不是文件上传请求");
            } else {
                List items = upload.parseRequest(request);
                Iterator iter = items.iterator();

                while (iter.hasNext()) {
                    FileItem item = (FileItem) iter.next();
                    // When a field name repeats, the later item replaces the earlier one in the
                    // HashMap, so only the last file or value per name is returned.
                    parameters.put(item.getFieldName(), item);
                }

                return parameters;
            }
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
