/*
 * Empty model type that adds nothing beyond what BaseModel provides.
 */
package com.rendaro.haojia.model;

public class HelpWords extends BaseModel {

}
