/*
 * Defines input rules as enum constants, each with its own check and a default error message
 * resource. A constant used directly checks text with no parameters. getEntity wraps a constant in
 * an IEditTextStyle that carries the given arguments into every check, which lets EditTextChecker
 * run parameterised rules through the one-argument check.
 */
package com.renrifen.smartlock;

import android.widget.EditText;

/**
 * The input rules. BOUND, EQUAL and LENGTH take their parameters through getEntity:
 * BOUND.getEntity(min, max), EQUAL.getEntity(otherEditText), LENGTH.getEntity(n).
 */
public enum EditTextStyle implements IEditTextStyle {
    /** A mainland mobile number: 11 digits starting 13-19. */
    PHONE(R.string.error_phone_format) {
        @Override
        boolean check(String body, Object[] args) {
            return body != null && body.trim().matches("1[3-9]\\d{9}");
        }
    },
    /** Length between min and max, both included. */
    BOUND(R.string.hint_password_length) {
        @Override
        boolean check(String body, Object[] args) {
            int length = body == null ? 0 : body.length();
            // args[0] is the minimum and args[1] the maximum, both unboxed from Integer; with
            // getEntity(6, 16), "abc" has length 3 and fails, while "abcdef" has length 6 and
            // passes.
            return length >= (Integer) args[0] && length <= (Integer) args[1];
        }
    },
    /** The same text as the other field. */
    EQUAL(R.string.hint_password_not_equal) {
        @Override
        boolean check(String body, Object[] args) {
            return String.valueOf(body).equals(((EditText) args[0]).getText().toString());
        }
    },
    /** Exactly n characters. */
    LENGTH(R.string.hint_auth_code_length) {
        @Override
        boolean check(String body, Object[] args) {
            return body != null && body.length() == (Integer) args[0];
        }
    };

    private final int errorId;

    EditTextStyle(int errorId) {
        this.errorId = errorId;
    }

    abstract boolean check(String body, Object[] args);

    @Override
    public boolean check(String body) {
        return check(body, null);
    }

    @Override
    public IEditTextStyle getEntity(final Object... object) {
        return new IEditTextStyle() {
            @Override
            public boolean check(String body) {
                // The arguments captured when the wrapper was built are passed to every check, so
                // a wrapper keeps its parameters for its lifetime; getEntity on the wrapper builds
                // a fresh wrapper from the same constant.
                return EditTextStyle.this.check(body, object);
            }

            @Override
            public IEditTextStyle getEntity(Object... o) {
                return EditTextStyle.this.getEntity(o);
            }

            @Override
            public int getErrorId() {
                return errorId;
            }
        };
    }

    @Override
    public int getErrorId() {
        return errorId;
    }
}
