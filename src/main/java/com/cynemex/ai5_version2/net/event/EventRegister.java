/*
 * Posted through EventBus by RegisterActivity after api/register succeeds. It carries the name
 * trimmed and the password exactly as entered.
 */
package com.cynemex.ai5_version2.net.event;

public class EventRegister {
    private final String name;
    private final String password;

    public EventRegister(String name, String password) {
        this.name = name;
        this.password = password;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }
}
