package de.zendemex.mtsdk.console;

/**
 * main class of the console implementation. Main task is to manage the registration of new ConsoleItems and the associated UI implementations
 */
public abstract class ConsoleController {

    private static final ConsoleController INSTANCE = createInstance();

    private static ConsoleController createInstance() {
        String params = System.getProperty("console");
        if (params == null) {
            return new ConsoleController() {
                @Override
                protected <ITEM extends ConsoleItem> ITEM registerTopLevelConsoleItemImpl(ConsoleItemCreator<ITEM> creator) {
                    return null;
                }

                @Override
                protected ResolvingConsoleItem getRootConsoleItem() {
                    return null;
                }
            };
        }
        ConsoleController consoleController = new ConsoleController() {

            class RootConsoleItem extends AbstractConsoleItem implements ResolvingConsoleItem {
                protected RootConsoleItem() {
                    super(null);
                }

                @Override
                public String getName() {
                    return "";
                }

                @Override
                public ConsoleItem getParent() {
                    return null;
                }

                @Override
                public ConsoleItem getConsoleItemByPath(String path) {
                    return ConsoleController.getConsoleItemByPath(this, path);
                }
            }

            final RootConsoleItem rootConsoleItem = new RootConsoleItem();

            @Override
            protected <ITEM extends ConsoleItem> ITEM registerTopLevelConsoleItemImpl(ConsoleItemCreator<ITEM> creator) {
                ITEM item = creator.create(rootConsoleItem);
                rootConsoleItem.addChild(item);
                return item;
            }

            @Override
            protected ResolvingConsoleItem getRootConsoleItem() {
                return rootConsoleItem;
            }
        };

        ResolvingConsoleItem rootItem = consoleController.getRootConsoleItem();

        String[] parts = params.split(",");
        for (String part : parts) {
            String[] partParts = part.split(":", 2);

            if (partParts.length == 2 && partParts[0].equals("http")) {
                new HttpConsoleUserInterface(rootItem, partParts[1]);
            }
        }

        return consoleController;
    }

    /**
     * tries to register a new top level Console Item below the root item.
     *
     * @param creator the a ConsoleItem Creator that create the console item
     * @return the newly created console item of a null item, if no console server has be started
     */
    public static <ITEM extends ConsoleItem> ITEM registerTopLevelConsoleItem(ConsoleItemCreator<ITEM> creator) {
        return INSTANCE.registerTopLevelConsoleItemImpl(creator);
    }

    /**
     * @param creator the a ConsoleItem Creator that create the console item
     * @return the newly created console item of a null item, if no console server has been started
     */
    protected abstract <ITEM extends ConsoleItem> ITEM registerTopLevelConsoleItemImpl(ConsoleItemCreator<ITEM> creator);

    protected abstract ResolvingConsoleItem getRootConsoleItem();

    static ConsoleItem getConsoleItemByPath(ConsoleItem base, String path) {
        if (path == null || path.isEmpty() || path.equals("/")) {
            return base;
        }

        if (path.startsWith("/")) {
            path = path.substring(1);
        }

        int pos = path.indexOf('/');

        if (pos == -1) {
            return base.getChild(path);
        } else {
            String baseName = path.substring(0, pos);
            if ("@ACTION".equals(baseName)) {
                return runAction(base, path.substring(pos + 1));
            } else {
                base = base.getChild(baseName);
                return base != null ? base instanceof ResolvingConsoleItem ? ((ResolvingConsoleItem) base)
                        .getConsoleItemByPath(path.substring(pos + 1)) : getConsoleItemByPath(base, path.substring
                        (pos + 1)) : null;
            }
        }
    }

    private static ConsoleItem runAction(ConsoleItem item, String actionPath) {
        int pos = actionPath.indexOf('/');
        String actionName = pos == -1 ? actionPath : actionPath.substring(0, pos);
        ConsoleAction action = item.getAction(actionName);

        if (action == null) {
            return null;
        }

        return action.createActionRunnerItem(item, (pos == -1) ? null : actionPath.substring(pos + 1));
    }

}
