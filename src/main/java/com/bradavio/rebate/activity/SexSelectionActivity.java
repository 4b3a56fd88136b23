/*
 * Empty screen with BaseActivity's preference setup; opened after a login whose reply has sex 2.
 */
package com.bradavio.rebate.activity;

public class SexSelectionActivity extends BaseActivity {
}
