/*
 * Enum of dialog styles whose only constant is DEFAULT.
 */
package jake.yang.core.library.ui;

public enum  CoreDialogStyle {
    //默认样式
    DEFAULT
}
