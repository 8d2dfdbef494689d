package com.facebook.login;

/**
 * Stand-in for the Facebook SDK's LoginResult: what a sign-in hands its callback.
 */
public class LoginResult {
}
