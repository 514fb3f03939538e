package com.alvora.net;

/**
 * Only a field type of LoginActivity and ForgetPassword; they never use it.
 */
public class BusinessHelper {
}
