// Stand-in for the maker's cloud residual-rule service (v1/redu/reqpath); no cloud here, so every
// query answers nothing and the scan uses the local rule file.
package clean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CloudQuery {

    public Map<String, CloudResult> query(List<String> keys, String locale, Map<String, String> params) {
        return new HashMap<String, CloudResult>();
    }
}
