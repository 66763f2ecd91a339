// Stand-in for net.neoforged.neoforge.client.event.ScreenEvent: screen opening and drawing hooks.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class ScreenEvent extends Event {
    private final Screen screen;

    protected ScreenEvent(Screen screen) {
        this.screen = screen;
    }

    public Screen getScreen() {
        return screen;
    }

    /** Posted before a screen opens; the new screen may be replaced, or the opening cancelled. */
    public static class Opening extends ScreenEvent implements ICancellableEvent {
        private final Screen currentScreen;
        /**
         * With no setter, a listener cannot replace the screen, unlike NeoForge's setNewScreen.
         */
        private Screen newScreen;

        public Opening(Screen currentScreen, Screen screen) {
            super(screen);
            this.currentScreen = currentScreen;
            this.newScreen = screen;
        }

        public Screen getNewScreen() {
            return newScreen;
        }

    }

    /** Posted around drawing a screen. */
    public abstract static class Render extends ScreenEvent {
        private final GuiGraphics guiGraphics;
        /**
         * The mouse position is stored but has no getters here, unlike NeoForge's getMouseX and
         * getMouseY.
         */
        private final int mouseX;
        private final int mouseY;
        private final float partialTick;

        protected Render(Screen screen, GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            super(screen);
            this.guiGraphics = guiGraphics;
            this.mouseX = mouseX;
            this.mouseY = mouseY;
            this.partialTick = partialTick;
        }

        public GuiGraphics getGuiGraphics() {
            return guiGraphics;
        }

        public float getPartialTick() {
            return partialTick;
        }

        /** Before the screen is drawn; cancelling skips it. */
        public static class Pre extends Render implements ICancellableEvent {
            public Pre(Screen screen, GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
                super(screen, guiGraphics, mouseX, mouseY, partialTick);
            }
        }

        /** After the screen is drawn. */
        public static class Post extends Render {
            public Post(Screen screen, GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
                super(screen, guiGraphics, mouseX, mouseY, partialTick);
            }
        }
    }
}
