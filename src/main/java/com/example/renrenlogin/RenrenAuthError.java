package com.example.renrenlogin;

/** Renren's refusal of a sign-in, as RenrenAuthListener gets it. */
public class RenrenAuthError extends RuntimeException {
}
