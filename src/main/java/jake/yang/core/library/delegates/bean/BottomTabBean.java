/*
 * Immutable pair of a tab's icon and title, both kept as CharSequence.
 */
package jake.yang.core.library.delegates.bean;

public class BottomTabBean {

    public final CharSequence ICON;

    public final CharSequence TITLE;

    public BottomTabBean(CharSequence ICON, CharSequence TITLE) {
        this.ICON = ICON;
        this.TITLE = TITLE;
    }
}
