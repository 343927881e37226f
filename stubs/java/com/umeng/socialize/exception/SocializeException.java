/*
 * Stand-in for the Umeng social SDK: the error a sign-in reports.
 */
package com.umeng.socialize.exception;

public class SocializeException extends Exception {
}
