// Stand-in for the maker's common library: event paths posted with EventRefresh.
package common;

public class EventPaths {
    public static final String LOGIN = "login";
}
