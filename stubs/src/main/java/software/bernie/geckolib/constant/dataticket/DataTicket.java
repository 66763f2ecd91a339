// Stand-in for software.bernie.geckolib.constant.dataticket.DataTicket: a typed key for extra render data.
package software.bernie.geckolib.constant.dataticket;

public final class DataTicket<D> {
    private final String id;

    public DataTicket(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "DataTicket[" + this.id + "]";
    }
}
