// Stand-in for software.bernie.geckolib.constant.dataticket.DataTicket: a typed key for extra render data.
package software.bernie.geckolib.constant.dataticket;

public final class DataTicket<D> {
    private final String id;

    public DataTicket(String id, Class<? extends D> objectType) {
        this.id = id;
    }

    public String id() {
        return this.id;
    }

    @Override
    public String toString() {
        return "DataTicket[" + this.id + "]";
    }
}
