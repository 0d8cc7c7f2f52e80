/*
 * Single-method callback that receives a dialog's string value, so a lambda can implement it.
 */
package com.cynemex.ai5_version2.entity;

public interface IDialogCallBack {
    void ok(String value);
}
