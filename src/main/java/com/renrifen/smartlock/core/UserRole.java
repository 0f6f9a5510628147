package com.renrifen.smartlock.core;

import com.renrifen.smartlock.R;

/**
 * Role of a user on a lock. type is the code the server sends (0, 1, 2). DeviceUserAdapter relies
 * on this declaration order.
 */
public enum UserRole {
    SUPER_ADMIN((byte) 0, R.string.role_super_admin),
    ADMIN((byte) 1, R.string.role_admin),
    NORMAL_USER((byte) 2, R.string.role_normal_user);

    private byte type;
    public int nameResId;

    private UserRole(byte type, int nameResId) {
        this.type = type;
        this.nameResId = nameResId;
    }

    public byte getType() {
        return type;
    }

    /**
     * Callers use the result without a null check, so an unknown code gives NORMAL_USER, the role
     * with the fewest rights.
     */
    public static UserRole getRole(int type) {
        for (UserRole role : UserRole.values()) {
            if (role.type == type) {
                return role;
            }
        }
        return NORMAL_USER;
    }
}
