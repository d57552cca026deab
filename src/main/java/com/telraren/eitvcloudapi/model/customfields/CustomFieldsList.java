package com.telraren.eitvcloudapi.model.customfields;

/** Custom fields of a collection. */
public class CustomFieldsList {
}
