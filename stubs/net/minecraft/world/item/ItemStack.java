// Stand-in for Minecraft's ItemStack.
package net.minecraft.world.item;

public class ItemStack {
    /**
     * EMPTY's item is a plain Item here; Minecraft's is air.
     */
    public static final ItemStack EMPTY = new ItemStack(new Item());
    private final Item item;

    public ItemStack(Item item) {
        this.item = item;
    }

    public Item getItem() {
        return item;
    }

    public boolean is(Item other) {
        return item == other;
    }
}
