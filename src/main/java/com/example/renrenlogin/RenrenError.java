package com.example.renrenlogin;

/** An error answer of Renren's service, as RenrenFeedListener gets it. */
public class RenrenError extends RuntimeException {
}
