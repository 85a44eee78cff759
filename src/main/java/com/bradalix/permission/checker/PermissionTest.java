package com.bradalix.permission.checker;

/**
 * <p>Tests whether a permission really works.</p>
 */
interface PermissionTest {

    /**
     * @return true when the permission works.
     */
    boolean test();
}
