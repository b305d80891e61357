// Stand-in for layout.TableLayout (the name the plug-in imports, not served): the served
// info.clearthought.layout.TableLayout under that name.
package layout;

public class TableLayout extends info.clearthought.layout.TableLayout {

    public TableLayout(double[][] size) {
        super(size);
    }
}
