/*
 * isAol is true only when login exactly equals the lowercase literal; a null login gives false.
 */
package ru.pelraro.logic.experiment;

class AolAccountCheck implements AccountCheck {

    private final String login;

    public AolAccountCheck(String login) {
        this.login = login;
    }

    @Override
    public boolean isAol() {
        return "aol".equals(login);
    }
}
