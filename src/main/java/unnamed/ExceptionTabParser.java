package unnamed;

/**
 * Reads a POS's ExceptionTab (a list node whose names are the indexes "0", "1", ...).
 */
class ExceptionTabParser {
    static ItemInfo[] parse(DataNode list) {
        int count = 0;
        while (list.has(String.valueOf(count))) {
            count++;
        }
        ItemInfo[] items = new ItemInfo[count];
        for (int i = 0; i < count; i++) {
            items[i] = new ItemInfo(list.getNode(String.valueOf(i)));
        }
        return items;
    }
}
