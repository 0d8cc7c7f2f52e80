/*
 * Dialog callback with ok(value) plus cancel(); PublicDialog stores it directly in its callBack
 * field.
 */
package com.cynemex.ai5_version2.entity;

public interface IDialogCallBack2 {
    void ok(String value);

    void cancel();
}
