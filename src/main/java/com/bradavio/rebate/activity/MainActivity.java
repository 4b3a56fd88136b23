/*
 * Empty screen that only inherits BaseActivity's preference setup; the splash opens it when done.
 */
package com.bradavio.rebate.activity;

public class MainActivity extends BaseActivity {
}
