/*
 * Maps each action type name to a small integer id, in the order the constructor registers them,
 * and keeps one reader per name so a stream can be decoded again. writeAction prefixes every
 * action with its id as a VarInt before the action writes its own body. readAction takes an id the
 * caller has already read and hands the stream to that type's reader. writeHeader stores the name
 * table, but readHeader discards it, so decoding depends on the registration order below staying
 * as written.
 */
package com.obtevan.client.recording.action;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class ActionRegistry {
    private final List<String> idToName = new ArrayList<>();
    private final Map<String, Integer> nameToId = new HashMap<>();
    private final Map<String, Function<DataInputStream, ? extends Action>> readers = new HashMap<>();

    public ActionRegistry() {
        // Registration order fixes the wire ids: game packet 0, config packet 1, next tick 2,
        // cached chunk 3, player position 4, game event 5, player swing 6. Reordering these lines
        // changes how existing recordings decode.
        register(GamePacketAction.ID,      GamePacketAction::read);
        register(ConfigPacketAction.ID,    ConfigPacketAction::read);
        register(NextTickAction.ID,        NextTickAction::read);
        register(CachedChunkAction.ID,     CachedChunkAction::read);
        register(PlayerPositionAction.ID,  PlayerPositionAction::read);
        register(GameEventAction.ID,       GameEventAction::read);
        register(PlayerSwingAction.ID,     PlayerSwingAction::read);
    }

    private void register(String name, Function<DataInputStream, ? extends Action> reader) {
        // The next id is the current list size, so ids stay dense from zero and idToName.get(id)
        // inverts nameToId.
        int id = idToName.size();
        idToName.add(name);
        nameToId.put(name, id);
        readers.put(name, reader);
    }

    public int getId(String name) {
        Integer id = nameToId.get(name);
        // An Action whose id() was never registered fails here, before any of its bytes are
        // written.
        if (id == null) throw new IllegalArgumentException("Unknown action: " + name);
        return id;
    }

    public String getName(int id) {
        return idToName.get(id);
    }

    public int size() {
        return idToName.size();
    }

    public Action readAction(int typeId, DataInputStream in) throws IOException {
        // An id outside 0..size()-1 throws IndexOutOfBoundsException from this list lookup rather
        // than the IOException below.
        String name = idToName.get(typeId);
        Function<DataInputStream, ? extends Action> reader = readers.get(name);
        if (reader == null) throw new IOException("No reader for action type: " + name);
        // Readers wrap stream errors in RuntimeException, so a truncated stream surfaces unchecked
        // from here.
        return reader.apply(in);
    }

    public void writeAction(Action action, DataOutputStream out) throws IOException {
        int typeId = getId(action.id());
        // The type id goes first so the decoder can be chosen. The body that follows carries no
        // length, so each reader must consume exactly what its write produced.
        writeVarInt(out, typeId);
        action.write(out);
    }

    public void writeHeader(DataOutputStream out) throws IOException {
        // Layout: entry count, then for each entry its index as a VarInt and its name via
        // writeUTF.
        writeVarInt(out, idToName.size());
        for (int i = 0; i < idToName.size(); i++) {
            writeVarInt(out, i);
            out.writeUTF(idToName.get(i));
        }
    }

    public static ActionRegistry readHeader(DataInputStream in) throws IOException {
        ActionRegistry registry = new ActionRegistry();
        int count = readVarInt(in);
        // Header entries are skipped; the default registration order is used
        for (int i = 0; i < count; i++) {
            readVarInt(in);
            in.readUTF();
        }
        return registry;
    }

    // VarInt encoding: 7 bits per byte, high bit set when more bytes follow
    public static void writeVarInt(DataOutputStream out, int value) throws IOException {
        // The loop runs while bits above the low seven remain. For example, 300 writes 172 (44
        // with the continuation bit) and then 2. The unsigned shift makes any negative value end
        // after five bytes instead of looping forever.
        while ((value & -128) != 0) {
            out.writeByte(value & 127 | 128);
            value >>>= 7;
        }
        out.writeByte(value);
    }

    public static int readVarInt(DataInputStream in) throws IOException {
        int result = 0;
        int shift = 0;
        byte b;
        do {
            b = in.readByte();
            // Groups are reassembled low first: bytes 172 and 2 give 44 + (2 << 7) = 300. A fifth
            // byte's bits, shifted by 28, restore the top bits of a negative value.
            result |= (b & 127) << shift;
            shift += 7;
        } while ((b & 128) != 0);
        return result;
    }
}
