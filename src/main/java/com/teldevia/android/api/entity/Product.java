/*
 * Plain holder for one product: name, image, link url, money and unixTime, all kept as Strings.
 */
package com.teldevia.android.api.entity;

public class Product {
    public String url;
    public String unixTime;
    public String img;
    public String money;
    public String name;
}
