/*
 * Declares no fields, so no response value maps into it.
 */
package com.zenlemex.im.struct;

public class RegisterResponse {
}
