package com.galnotra.module_server_excel_parse.view;

/**
 * The pre-processing sheet of the Excel import (its dialog is outside this tree); here only the choices it
 * offers, as DomainPreferenceManager stores them.
 */
public class SalesInputBottomSheet {

    /** How imported products are matched; stored by its value. */
    public enum ProType {
        CODE_ONLY(0);

        private final int value;

        ProType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** The type of that value; CODE_ONLY for an unknown one. */
        public static ProType fromValue(int value) {
            for (ProType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return CODE_ONLY;
        }
    }

    /** How a computed price ends (the toggle buttons 0, 0 or 5, 9); stored by its description. */
    public enum NumEndingRound {
        OPTION_ZERO("0"),
        OPTION_ZERO_OR_FIVE("0或5"),
        OPTION_NINE("9");

        private final String description;

        NumEndingRound(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }

        /** The option of that description; OPTION_NINE for an unknown one. */
        public static NumEndingRound fromDescription(String description) {
            for (NumEndingRound option : values()) {
                if (option.description.equals(description)) {
                    return option;
                }
            }
            return OPTION_NINE;
        }
    }
}
