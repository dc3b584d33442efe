package unnamed;

import com.lidroid.xutils.http.RequestParams;

import java.util.List;

/**
 * Body fields of a signed upload, sent in the order they are added. A field given a list is sent
 * once per value.
 */
public class SignedParams extends RequestParams {

    public void add(String name, String value) {
        addBodyParameter(name, value);
    }

    /**
     * An empty list adds nothing, so that field is absent from the body.
     */
    public void addValues(String name, List<String> values) {
        for (String value : values) {
            addBodyParameter(name, value);
        }
    }
}
