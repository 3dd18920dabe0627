/*
 * Holds three fixed web addresses as public static constants for other code to read.
 */
package com.alnevex.app;

public class Constant {
    public static final String PAGE_1_URL = "https://loanportal.example/?m=yyh35196";
    public static final String PAGE_2_URL = "https://loanportal.example/index/index/?m=yyh35196";
    public static final String CARD_URL = "https://loanportal.example/credit/flashcredit";
}
