/*
 * Stand-in for the Umeng push SDK's message: the fields the app reads.
 */
package com.umeng.message.entity;

public class UMessage {
    public String title;
    public String text;
    public String ticker;
    public String custom;
    public int builder_id;
}
