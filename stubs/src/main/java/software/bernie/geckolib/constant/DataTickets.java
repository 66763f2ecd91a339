// Stand-in for software.bernie.geckolib.constant.DataTickets: the render data keys the renderers fill in.
package software.bernie.geckolib.constant;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.constant.dataticket.DataTicket;

public final class DataTickets {
    public static final DataTicket<Double> TICK = new DataTicket<>("tick");
    public static final DataTicket<ItemStack> ITEMSTACK = new DataTicket<>("itemstack");
    public static final DataTicket<Entity> ENTITY = new DataTicket<>("entity");
    public static final DataTicket<EquipmentSlot> EQUIPMENT_SLOT = new DataTicket<>("equipment_slot");
    public static final DataTicket<ItemDisplayContext> ITEM_RENDER_PERSPECTIVE =
            new DataTicket<>("item_render_perspective");

    private DataTickets() {
    }
}
