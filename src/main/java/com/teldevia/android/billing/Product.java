/*
 * Sku details that Gson parses from the service's DETAILS_LIST JSON entries.
 */
package com.teldevia.android.billing;

public class Product {
  public String productId;
  public String type;
  public String price;
  public String title;
  public String description;
  public String price_currency_code;
}
