package unnamed;

import java.util.List;
import java.util.Map;

/**
 * One multipart upload: the form params, the files sent under fileKey, and the callback told of
 * the outcome.
 */
public class UploadRequest {
    public String url;
    public Map<String, String> params;
    public List<FileItem> files;
    /**
     * Every file goes under this one part name. params and files may be null.
     */
    public String fileKey;
    public UploadCallback callback;
}
