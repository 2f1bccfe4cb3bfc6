/*
 * Builds three chest menus and a one-row action menu for a single home, and routes clicks in them
 * to TpaManager. The three chest menus are a player picker for sending teleport requests, a grid
 * of incoming requests with accept and deny rows, and an 18-slot list of homes. Each opener fills
 * a new inventory and passes a factory to method_17355, which creates GuiScreenHandler or
 * HomeActionScreenHandler around that same inventory. The handlers work out what was clicked only
 * from the slot position and the item type the opener placed there, so the layouts in the openers
 * and the checks in method_7593 must change together. Every action path closes the screen before
 * it calls the manager or opens the next menu.
 */
package com.norsano;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_124;
import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1707;
import net.minecraft.class_1713;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3917;
import net.minecraft.class_747;
import net.minecraft.class_9296;

/**
 * Builds and opens chest-GUI menus for the TPA system.
 *
 * <ul>
 *   <li>Send GUI    – player heads for every online player; click → send a TPA request</li>
 *   <li>Receive GUI – senders with accept/deny buttons per request</li>
 *   <li>Home GUI    – stored homes; click opens the action menu, empty slots set a new home</li>
 * </ul>
 */
public class TpaGui {

    /**
     * Three rows of nine slots for the SEND and RECEIVE menus; CLOSE_SLOT is the last index of
     * that grid.
     */
    public static final int CHEST_SIZE  = 27;
    public  static final int CLOSE_SLOT  = 26;
    public static final int HOME_GUI_ROWS = 2;
    public static final int HOME_GUI_SIZE = 18;
    /**
     * This is the HOME inventory size and the click bound in method_7593; homes past the 18th in
     * the player's map get no slot.
     */
    public static final int MAX_HOMES = HOME_GUI_ROWS * 9; // 18
    /**
     * The action menu puts buttons in slots 1, 3, 5 and 7 and filler in the even slots.
     */
    public static final int ACTION_GUI_SIZE = 9; // single row

    // ── GUI mode enum ────────────────────────────────────────────────────────

    public enum GuiMode { SEND, RECEIVE, HOME }

    // ── Custom ScreenHandler ─────────────────────────────────────────────────

    /**
     * Self-managing chest GUI.  Extends {@link class_1707} and handles clicks
     * in the top inventory itself via {@link #method_7593}.
     */
    public static class GuiScreenHandler extends class_1707 {

        private final class_3222         viewer;
        private final TpaManager          manager;
        private final GuiMode             mode;
        /** Non-null only for RECEIVE mode; ordered list of active requests. */
        private final List<TpaRequest>    requests;
        /** Non-null only for HOME mode; maps slot index → home name (null if empty). */
        private final String[]            slotNames;
        /**
         * Every opener in this class passes null here.
         */
        private final String              pendingRename;

        public GuiScreenHandler(int syncId, class_1661 playerInv,
                                class_1277 inv,
                                class_3222 viewer, TpaManager manager,
                                GuiMode mode,
                                List<TpaRequest> requests,
                                String[] slotNames,
                                String pendingRename) {
            // HOME gets two rows and the other modes three, so the row count matches the 18-slot
            // or 27-slot inventory the openers build; the screen type constant is chosen by the
            // same test and must stay consistent with it.
            super(mode == GuiMode.HOME ? class_3917.field_18665 : class_3917.field_17326,
                    syncId, playerInv, inv, mode == GuiMode.HOME ? HOME_GUI_ROWS : 3);
            this.viewer        = viewer;
            this.manager       = manager;
            this.mode          = mode;
            this.requests      = requests;
            this.slotNames     = slotNames;
            this.pendingRename = pendingRename;
        }

        /**
         * Handles all slot-click actions in the top inventory.
         *
         * <p>Rules:
         * <ul>
         *   <li>Only fire for our top inventory slots; other slots use the default behaviour.</li>
         *   <li>The close button closes the screen; filler items are ignored.</li>
         *   <li>Real content items perform the mode‑appropriate action.</li>
         * </ul>
         */
        @Override
        public void method_7593(int slotIndex, int button, class_1713 actionType, class_1657 player) {
            // Top-inventory size for this mode: 18 for HOME, 27 otherwise.
            int guiSize = mode == GuiMode.HOME ? MAX_HOMES : CHEST_SIZE;

            // Only intercept clicks in the top (chest) inventory
            if (slotIndex < 0 || slotIndex >= guiSize) {
                // The chest-slot paths below return without calling super, so the default click
                // handling is skipped for every chest slot.
                super.method_7593(slotIndex, button, actionType, player);
                return;
            }

            // Close button (except HOME mode which has its own layout). With nine requests, the
            // RECEIVE slot holds the ninth request's deny button instead.
            if (mode != GuiMode.HOME && slotIndex == CLOSE_SLOT
                    && this.method_7611(slotIndex).method_7677().method_31574(net.minecraft.class_1802.field_8077)) {
                // The check looks at item type only. With nine or more requests, slot 26 holds the
                // deny item and falls through to the deny branch: col 26 % 9 = 8 and row 26 / 9 =
                // 2, so requests.get(8) is denied.
                viewer.method_7346();
                return;
            }

            class_1799 clicked = this.method_7611(slotIndex).method_7677();
            // Empty stacks stop here in every mode.
            if (clicked.method_7960()) return;

            if (mode == GuiMode.SEND) {
                // Ignore filler glass and close button
                if (clicked.method_31574(net.minecraft.class_1802.field_8871)
                        || clicked.method_31574(net.minecraft.class_1802.field_8077)) return;
                // Only heads drawn by makePlayerHead can be acted on.
                if (!clicked.method_31574(net.minecraft.class_1802.field_8575)) return;

                // The head's custom name, set by makePlayerHead to the target's name, is the only
                // link back to the player. The lookup below is by that string, so if no online
                // player has that name any more, it returns null.
                class_2561 nameText = clicked.method_58694(net.minecraft.class_9334.field_49631);
                if (nameText == null) return;
                String targetName = nameText.getString();

                class_3222 target = viewer.method_51469().method_8503()
                        .method_3760().method_14566(targetName);
                if (target != null) {
                    viewer.method_7346();
                    manager.submitRequest(viewer, target);
                } else {
                    // For a stale head, the viewer gets a chat notice and the menu still closes.
                    viewer.method_7353(
                            class_2561.method_43470("[TPA] ")
                                    .method_27692(class_124.field_1065)
                                    .method_10852(class_2561.method_43470("That player is no longer online.")
                                            .method_27692(class_124.field_1068)),
                            false);
                    viewer.method_7346();
                }

            } else if (mode == GuiMode.RECEIVE && requests != null) {
                // Ignore filler glass and close button
                if (clicked.method_31574(net.minecraft.class_1802.field_8871)
                        || clicked.method_31574(net.minecraft.class_1802.field_8077)) return;

                // Columns map one-to-one to list positions, and rows map to head, accept and deny.
                // For example, slot 11 gives col 2 and row 1, which accepts requests.get(2). This
                // relies on requests keeping the order openReceiveGui drew them in.
                int col = slotIndex % 9;
                int row = slotIndex / 9;
                // Skips columns with no request, so get never reads past the end of the list.
                if (col >= requests.size()) return;

                TpaRequest req = requests.get(col);
                if (row == 1) {
                    // Accept
                    viewer.method_7346();
                    // The manager identifies the request by the issuer's method_5667 value, not by
                    // the TpaRequest object.
                    manager.acceptRequest(viewer, req.issuer.method_5667());
                } else if (row == 2) {
                    // Deny
                    viewer.method_7346();
                    manager.denyRequest(viewer, req.issuer.method_5667());
                }
                // row 0 = player head; no action needed

            } else if (mode == GuiMode.HOME && slotNames != null) {
                if (slotIndex >= MAX_HOMES) return;
                // openHomeGui filled slotNames in the order it placed the items. A non-null entry
                // is the home shown in that slot, and null means the slot showed the "Home N"
                // placeholder.
                String name = slotNames[slotIndex];
                if (name != null) {
                    // Open action GUI for existing home
                    viewer.method_51469().method_43128(null,
                            viewer.method_23317(), viewer.method_23318(), viewer.method_23321(),
                            net.minecraft.class_3417.field_15015.comp_349(), net.minecraft.class_3419.field_15248, 1.0F, 1.0F);
                    // method_43128 is called at the viewer's coordinates first, and the action
                    // menu opens only after this screen has closed.
                    viewer.method_7346();
                    TpaGui.openHomeActionGui(viewer, manager, name);
                } else {
                    // Set new home at this slot
                    String newName = "Home " + (slotIndex + 1);
                    // The default name matches the placeholder label. On a clash, underscores are
                    // added until the name is unique: slot 2 gives "Home 3", then "Home 3_" if
                    // that exists, then "Home 3__". The map is read at click time, so it reflects
                    // the current homes.
                    Map<String, TpaConfig.HomeData> homes = manager.getPlayerHomes(viewer);
                    while (homes.containsKey(newName)) newName = newName + "_";
                    viewer.method_7346();
                    manager.setHome(viewer, newName);
                }
            }
        }

        /** Always allow. */
        @Override
        public boolean method_7597(class_1657 player) {
            // Works together with the anonymous inventories' method_5443 overrides, which also
            // return true for every player.
            return true;
        }
    }

    /**
     * One-row menu bound to a single home name; slots 1, 3, 5 and 7 go to, rename, re-icon and
     * delete that home, each acting on the name captured when the menu was opened.
     */
    public static class HomeActionScreenHandler extends class_1707 {

        private final class_3222  viewer;
        private final TpaManager  manager;
        /**
         * Fixed when the menu opens; every action below passes this exact string to the manager or
         * the block picker.
         */
        private final String      homeName;

        public HomeActionScreenHandler(int syncId, class_1661 playerInv,
                                       class_1277 inv,
                                       class_3222 viewer, TpaManager manager, String homeName) {
            // One row of nine slots, matching ACTION_GUI_SIZE and the inventory that
            // openHomeActionGui builds.
            super(class_3917.field_18664, syncId, playerInv, inv, 1);
            this.viewer   = viewer;
            this.manager  = manager;
            this.homeName = homeName;
        }

        @Override
        public void method_7593(int slotIndex, int button, class_1713 actionType, class_1657 player) {
            // Only indices 0 to 8 form the action row; every other index gets the default
            // handling.
            if (slotIndex < 0 || slotIndex >= ACTION_GUI_SIZE) {
                super.method_7593(slotIndex, button, actionType, player);
                return;
            }

            class_1799 clicked = this.method_7611(slotIndex).method_7677();
            // Filler and empty stacks do nothing; the buttons below are matched by slot position
            // alone, not by item type.
            if (clicked.method_7960() || clicked.method_31574(net.minecraft.class_1802.field_8871)) return;

            if (slotIndex == 1) {
                // Go to home
                viewer.method_51469().method_43128(null,
                        viewer.method_23317(), viewer.method_23318(), viewer.method_23321(),
                        net.minecraft.class_3417.field_15015.comp_349(), net.minecraft.class_3419.field_15248, 1.0F, 1.0F);
                viewer.method_7346();
                manager.goHome(viewer, homeName);
            } else if (slotIndex == 3) {
                // Rename prompt
                viewer.method_51469().method_43128(null,
                        viewer.method_23317(), viewer.method_23318(), viewer.method_23321(),
                        net.minecraft.class_3417.field_15015.comp_349(), net.minecraft.class_3419.field_15248, 1.0F, 1.0F);
                viewer.method_7346();
                // The rename continues outside this menu through startHomeRename; the button's
                // lore points the player to chat.
                manager.startHomeRename(viewer, homeName);
            } else if (slotIndex == 5) {
                // Change icon — open block picker
                viewer.method_51469().method_43128(null,
                        viewer.method_23317(), viewer.method_23318(), viewer.method_23321(),
                        net.minecraft.class_3417.field_15015.comp_349(), net.minecraft.class_3419.field_15248, 1.0F, 1.0F);
                viewer.method_7346();
                // Passes the same home name and 0 as the last argument to BlockPickerGui, opening
                // it only after this screen has closed.
                BlockPickerGui.open(viewer, manager, homeName, 0);
            } else if (slotIndex == 7) {
                // Delete home
                viewer.method_51469().method_43128(null,
                        viewer.method_23317(), viewer.method_23318(), viewer.method_23321(),
                        net.minecraft.class_3417.field_15015.comp_349(), net.minecraft.class_3419.field_15248, 1.0F, 1.0F);
                viewer.method_7346();
                manager.deleteHome(viewer, homeName);
            }
        }

        @Override
        public boolean method_7597(class_1657 player) {
            return true;
        }
    }

    // ── GUI openers ──────────────────────────────────────────────────────────

    /**
     * Opens the "Send TPA Request" GUI showing every online player except the sender.
     */
    public static void openSendGui(class_3222 viewer, List<class_3222> onlinePlayers, TpaManager manager) {
        // Anonymous inventory whose method_5443 returns true for every player; each opener repeats
        // this pattern.
        class_1277 inv = new class_1277(CHEST_SIZE) {
            @Override public boolean method_5443(net.minecraft.class_1657 player) { return true; }
        };
        // Every slot starts as filler, which the SEND branch ignores on click.
        fillBackground(inv, CHEST_SIZE);

        // Removes the viewer by comparing method_5667 values, so viewers never see themselves; the
        // remaining order follows onlinePlayers.
        List<class_3222> targets = onlinePlayers.stream()
                .filter(p -> !p.method_5667().equals(viewer.method_5667()))
                .toList();

        // Heads fill slots 0 to 25 only, leaving 26 for the close button. With 30 other players,
        // the first 26 get heads and the rest are not shown.
        for (int i = 0; i < targets.size() && i < CLOSE_SLOT; i++) {
            class_3222 target = targets.get(i);
            class_1799 head = makePlayerHead(
                    target.method_5477().getString(), target,
                    class_2561.method_43470("Click to send TPA request")
                            .method_27692(class_124.field_1060));
            inv.method_5447(i, head);
        }

        // Placed after the loop, which stops before CLOSE_SLOT, so it never overwrites a head.
        inv.method_5447(CLOSE_SLOT, makeCloseButton());

        // The factory builds the handler around this same inventory; SEND uses neither requests
        // nor slot names, so both are null.
        viewer.method_17355(new class_747(
                (syncId, playerInv, player) -> new GuiScreenHandler(
                        syncId, playerInv, inv, viewer, manager, GuiMode.SEND, null, null, null),
                class_2561.method_43470("Send TPA Request")
                        .method_27692(class_124.field_1065)
        ));
    }

    /**
     * Opens the incoming TPA request GUI.
     * Row 0 – player head per request.
     * Row 1 – "Accept" button for that request.
     * Row 2 – "Deny" button for that request.
     */
    public static void openReceiveGui(class_3222 viewer, List<TpaRequest> requests, TpaManager manager) {
        class_1277 inv = new class_1277(CHEST_SIZE) {
            @Override public boolean method_5443(net.minecraft.class_1657 player) { return true; }
        };
        fillBackground(inv, CHEST_SIZE);

        if (!requests.isEmpty()) {
            int col = 0;
            for (TpaRequest req : requests) {
                // At most nine requests fit, one per column; later ones are not drawn, though the
                // handler still receives the full list.
                if (col >= 9) break;
                String issuerName = req.issuer.method_5477().getString();
                class_1799 head = makePlayerHead(issuerName, req.issuer,
                        class_2561.method_43470("Wants to teleport to you")
                                .method_27692(class_124.field_1054));
                inv.method_5447(col, head);

                // Accept sits directly below the head (col + 9) and deny two rows below it (col +
                // 18); these are the rows the RECEIVE branch gets from slotIndex / 9.
                class_1799 accept = new class_1799(net.minecraft.class_1802.field_8581);
                accept.method_57379(net.minecraft.class_9334.field_49631,
                        class_2561.method_43470("✔ Accept").method_27692(class_124.field_1060));
                accept.method_57379(net.minecraft.class_9334.field_49632,
                        new net.minecraft.class_9290(List.of(class_2561.method_43470(issuerName).method_27692(class_124.field_1054))));
                inv.method_5447(col + 9, accept);

                class_1799 deny = new class_1799(net.minecraft.class_1802.field_8879);
                deny.method_57379(net.minecraft.class_9334.field_49631,
                        class_2561.method_43470("✗ Deny").method_27692(class_124.field_1061));
                deny.method_57379(net.minecraft.class_9334.field_49632,
                        new net.minecraft.class_9290(List.of(class_2561.method_43470(issuerName).method_27692(class_124.field_1054))));
                inv.method_5447(col + 18, deny);

                col++;
            }
        } else {
            // The empty-state marker uses the close-button item at slot 13, the middle of the 3×9
            // grid. It is not at CLOSE_SLOT, and the RECEIVE branch ignores that item type, so
            // clicking it does nothing.
            class_1799 noRequests = new class_1799(net.minecraft.class_1802.field_8077);
            noRequests.method_57379(net.minecraft.class_9334.field_49631,
                    class_2561.method_43470("No pending requests").method_27692(class_124.field_1061));
            inv.method_5447(13, noRequests);
        }
        // The ninth column's deny button takes the close button's slot.
        if (requests.size() < 9) inv.method_5447(CLOSE_SLOT, makeCloseButton());

        // Passes the same requests list, so clicked columns index into it.
        viewer.method_17355(new class_747(
                (syncId, playerInv, player) -> new GuiScreenHandler(
                        syncId, playerInv, inv, viewer, manager, GuiMode.RECEIVE, requests, null, null),
                class_2561.method_43470("Incoming TPA Requests")
                        .method_27692(class_124.field_1065)
        ));
    }

    /**
     * Opens the Homes GUI showing all stored homes. Clicking a home opens its action GUI;
     * clicking an empty slot sets a new home.
     */
    public static void openHomeGui(class_3222 viewer, TpaManager manager) {
        // No fillBackground call here; the loop below sets every one of the 18 slots itself.
        class_1277 inv = new class_1277(MAX_HOMES) {
            @Override public boolean method_5443(net.minecraft.class_1657 player) { return true; }
        };
        Map<String, TpaConfig.HomeData> playerHomes = manager.getPlayerHomes(viewer);
        String[] slotNames = new String[MAX_HOMES];

        for (int i = 0; i < MAX_HOMES; i++) {
            if (i < playerHomes.size()) {
                // Homes appear in the map's key iteration order. slotNames records the name for
                // each slot, so clicks resolve without reading the map again.
                String name = (String) playerHomes.keySet().toArray()[i];
                slotNames[i] = name;
                TpaConfig.HomeData data = playerHomes.get(name);
                // Keeps the segment after the first colon, so "minecraft:the_nether" shows as
                // "the_nether"; an id with no colon is shown whole.
                String shortDim = data.dimension.contains(":") ? data.dimension.split(":")[1] : data.dimension;

                // A missing or unresolvable stored icon falls back to the default item in
                // resolveIconItem.
                net.minecraft.class_1799 item = resolveIconItem(data.icon);
                item.method_57379(net.minecraft.class_9334.field_49631,
                        class_2561.method_43470(name).method_27692(class_124.field_1060));
                // Coordinates print with one decimal, so x = 12.34 shows as "12.3".
                item.method_57379(net.minecraft.class_9334.field_49632,
                        new net.minecraft.class_9290(List.of(
                                class_2561.method_43470(String.format("%.1f, %.1f, %.1f", data.x, data.y, data.z)).method_27692(class_124.field_1054),
                                class_2561.method_43470(shortDim).method_27692(class_124.field_1080))));
                inv.method_5447(i, item);
            } else {
                // Null tells the click handler to create a new home here; unlike SEND and RECEIVE,
                // HOME mode does not ignore the filler item.
                slotNames[i] = null;
                // The label number is slot + 1, the same number the click handler uses for the
                // default home name.
                int slotNum = i + 1;
                net.minecraft.class_1799 item = new net.minecraft.class_1799(net.minecraft.class_1802.field_8871);
                item.method_57379(net.minecraft.class_9334.field_49631,
                        class_2561.method_43470("Home " + slotNum).method_27692(class_124.field_1080));
                item.method_57379(net.minecraft.class_9334.field_49632,
                        new net.minecraft.class_9290(List.of(class_2561.method_43470("Click to set home").method_27692(class_124.field_1080))));
                inv.method_5447(i, item);
            }
        }

        viewer.method_17355(new net.minecraft.class_747(
                (syncId, playerInv, player) -> new GuiScreenHandler(
                        syncId, playerInv, inv, viewer, manager, GuiMode.HOME, null, slotNames, null),
                class_2561.method_43470("Homes").method_27692(net.minecraft.class_124.field_1065)
        ));
    }

    /**
     * Opens a single-row action GUI for a specific home.
     */
    public static void openHomeActionGui(class_3222 viewer, TpaManager manager, String homeName) {
        class_1277 inv = new class_1277(ACTION_GUI_SIZE) {
            @Override public boolean method_5443(net.minecraft.class_1657 player) { return true; }
        };

        // Filler goes only in even slots, so the odd slots hold the buttons the handler matches by
        // position.
        class_1799 filler = new class_1799(net.minecraft.class_1802.field_8871);
        filler.method_57379(net.minecraft.class_9334.field_49631, class_2561.method_43470(" "));
        inv.method_5447(0, filler.method_7972());
        inv.method_5447(2, filler.method_7972());
        inv.method_5447(4, filler.method_7972());
        inv.method_5447(6, filler.method_7972());
        inv.method_5447(8, filler.method_7972());

        class_1799 goHome = new class_1799(net.minecraft.class_1802.field_8634);
        goHome.method_57379(net.minecraft.class_9334.field_49631,
                class_2561.method_43470("Go to Home").method_27692(class_124.field_1060));
        goHome.method_57379(net.minecraft.class_9334.field_49632,
                new net.minecraft.class_9290(List.of(class_2561.method_43470(homeName).method_27692(class_124.field_1054))));
        inv.method_5447(1, goHome);

        class_1799 rename = new class_1799(net.minecraft.class_1802.field_8448);
        rename.method_57379(net.minecraft.class_9334.field_49631,
                class_2561.method_43470("Rename").method_27692(class_124.field_1054));
        rename.method_57379(net.minecraft.class_9334.field_49632,
                new net.minecraft.class_9290(List.of(class_2561.method_43470("Opens rename prompt in chat").method_27692(class_124.field_1080))));
        inv.method_5447(3, rename);

        class_1799 changeIcon = new class_1799(net.minecraft.class_1802.field_8892);
        changeIcon.method_57379(net.minecraft.class_9334.field_49631,
                class_2561.method_43470("Change Icon").method_27692(class_124.field_1075));
        changeIcon.method_57379(net.minecraft.class_9334.field_49632,
                new net.minecraft.class_9290(List.of(class_2561.method_43470("Click a block to set as icon").method_27692(class_124.field_1080))));
        inv.method_5447(5, changeIcon);

        class_1799 delete = new class_1799(net.minecraft.class_1802.field_8077);
        delete.method_57379(net.minecraft.class_9334.field_49631,
                class_2561.method_43470("Delete").method_27692(class_124.field_1061));
        delete.method_57379(net.minecraft.class_9334.field_49632,
                new net.minecraft.class_9290(List.of(class_2561.method_43470(homeName).method_27692(class_124.field_1054))));
        inv.method_5447(7, delete);

        // The menu's title is the home name itself.
        viewer.method_17355(new net.minecraft.class_747(
                (syncId, playerInv, player) -> new HomeActionScreenHandler(
                        syncId, playerInv, inv, viewer, manager, homeName),
                class_2561.method_43470(homeName)
                        .method_27692(net.minecraft.class_124.field_1065)
        ));
    }

    // ── Internal helpers ─────────────────────────────────────────────────────

    static class_1799 resolveIconItem(String iconId) {
        // Null or empty ids skip the lookup and go straight to the default item.
        if (iconId != null && !iconId.isEmpty()) {
            try {
                // If parsing or the registry lookup throws, the catch below falls back to the
                // default.
                class_2960 id = class_2960.method_60654(iconId);
                Optional<class_1792> found = net.minecraft.class_7923.field_41178.method_17966(id);
                // A lookup that finds nothing, or finds the field_8162 entry, counts as no icon.
                if (found.isPresent() && found.get() != net.minecraft.class_1802.field_8162) {
                    return new net.minecraft.class_1799(found.get());
                }
            } catch (Exception e) {
                // fall through to default
            }
        }
        // Default icon; it is the same item type the RECEIVE menu uses for accept buttons.
        return new net.minecraft.class_1799(net.minecraft.class_1802.field_8581);
    }

    private static void fillBackground(class_1277 inv, int size) {
        // One filler named with a single space; each slot gets its own method_7972 result of it.
        class_1799 filler = new class_1799(net.minecraft.class_1802.field_8871);
        filler.method_57379(net.minecraft.class_9334.field_49631, class_2561.method_43470(" "));
        for (int i = 0; i < size; i++) inv.method_5447(i, filler.method_7972());
    }

    private static class_1799 makePlayerHead(String displayName, class_3222 target, class_2561 loreLine) {
        class_1799 head = new class_1799(net.minecraft.class_1802.field_8575);
        // The profile carries the target's method_5667 value, with displayName as its name.
        head.method_57379(net.minecraft.class_9334.field_49617,
                class_9296.method_73307(new GameProfile(target.method_5667(), displayName)));
        // The SEND branch reads this name back to look up the target, so it must stay the exact
        // player name.
        head.method_57379(net.minecraft.class_9334.field_49631,
                class_2561.method_43470(displayName).method_27692(class_124.field_1054));
        head.method_57379(net.minecraft.class_9334.field_49632,
                new net.minecraft.class_9290(List.of(loreLine)));
        return head;
    }

    private static class_1799 makeCloseButton() {
        // The handler recognises the close button only by this item type at CLOSE_SLOT; the label
        // is for display only.
        class_1799 close = new class_1799(net.minecraft.class_1802.field_8077);
        close.method_57379(net.minecraft.class_9334.field_49631,
                class_2561.method_43470("✗ Close").method_27692(class_124.field_1061));
        return close;
    }
}
