/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.bradavio.rebate.model;

public class BindingInfo {
}
