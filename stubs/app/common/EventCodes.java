// Stand-in for the maker's common library: event codes posted with EventRefresh.
package common;

public class EventCodes {
    public static final String REFRESH = "refresh";
}
