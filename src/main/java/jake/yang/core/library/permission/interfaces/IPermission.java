package jake.yang.core.library.permission.interfaces;

import java.util.List;

/**
 * jake.yang.core.library.permission.interfaces
 * <p/>
 * 权限申请结果
 */

public interface IPermission {
    /**
     * 已授权
     */
    void ganted();

    /**
     * 拒绝
     *
     * @param permissions 拒绝权限列表
     */
    void denied(List<String> permissions);

    /**
     * 未获取批准
     */
    void noPast(List<String> permissions);
}
