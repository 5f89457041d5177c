/*
 * An Indexed item that carries only a view type and reports it as its sort index.
 */
package clean;

public class ViewTypeItem implements com.pribetix.albumexpert.bean.Indexed {

    public int type;

    public ViewTypeItem(int type) {
        this.type = type;
    }

    @Override
    public int getSortIndex() {
        return type;
    }
}
