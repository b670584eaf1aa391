package com.wh.authsdk;

import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;

public class BirthdayUtils {
    /**
     * Keeps the digits of a birthday such as yyyy-MM-dd, giving yyyyMMdd.
     */
    public static String formatBirthday(String birthday) {
        return birthday == null ? "" : birthday.replaceAll("[^0-9]", "");
    }

    /**
     * Full years from a yyyyMMdd birthday to today; an unreadable birthday gives 0.
     */
    public static int getAge(String birthday) {
        try {
            LocalDate date = LocalDate.parse(birthday, DateTimeFormatter.BASIC_ISO_DATE);
            return Period.between(date, LocalDate.now()).getYears();
        } catch (Exception e) {
            return 0;
        }
    }
}
