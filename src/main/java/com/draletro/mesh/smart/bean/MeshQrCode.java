/*
 * Builds and reads the bytes behind a mesh-sharing QR code. encrypt serialises a share's user
 * name, password, optional name, a grade, and group and scene entries into a payload. It XORs that
 * payload with a rolling walk through qr_code_key and stores the result in buffer, and getQrText
 * turns buffer into uppercase hex. decode reverses this from hex text, checks the two header check
 * bytes, and fills the same fields plus new group and scene lists. encrypt and decode share buffer
 * and keyIndex, so getQrText reflects whichever ran last and returns empty text until one of them
 * has run.
 */
package com.draletro.mesh.smart.bean;

import android.text.TextUtils;

import com.draletro.utils.LeBleUtils;
import com.draletro.utils.LeLogUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class MeshQrCode implements Serializable {
    /*
        Layout of the QR data:
        [0]       key index
        [1], [2]  check bytes: key index ^ qr_code_key[key index]
        then, each byte XOR-ed with the running key:
        userNameLen, userName..., passwordLen, password..., nameLen, name...,
        grade,
        groupNumber, per group: id & 0xFF, (id >> 8) & 0xFF, nameLen, name...
        sceneNumber, per scene: id & 0xFF, (id >> 8) & 0xFF, nameLen, name...
     */
    private static final int MIN_LENGTH = 18;
    /**
     * After encrypt this holds the XOR-ed bytes; after decode it holds the decoded plaintext,
     * including the three-byte header that decode skips by reading from position 3.
     */
    private ByteBuffer buffer;
    /**
     * Set and read only through its accessors; encrypt and decode do not touch it.
     */
    private MeshShare meshShare;
    /**
     * Current position in qr_code_key. It advances by one for every byte written and wraps to 0 at
     * the table length, so after encrypt or decode it no longer equals the index stored in byte 0.
     */
    private int keyIndex;
    private int userNameLength;
    private byte[] userName;
    private int passwordLength;
    private byte[] password;
    private int nameLength;
    private byte[] name;
    private int grade;
    private List<MeshGroup> groupList;
    private List<MeshScene> sceneList;

    public MeshQrCode() {
    }

    public MeshQrCode(int grade) {
        this.grade = grade;
    }

    /**
     * groupArraySize and sceneBufferSize are byte counts the caller supplies for the group and
     * scene sections. Both buffers are sized from them rather than from the lists, so counts that
     * are too small make a put throw BufferOverflowException.
     */
    public void encrypt(MeshShare share, List<MeshGroup> groupList, int groupArraySize, List<MeshScene> sceneList, int sceneBufferSize) {
        // nextInt(255) yields 0 to 254 and the table has 256 entries, so the modulo leaves the
        // value unchanged and byte 0 never holds 255.
        keyIndex = new Random().nextInt(255) % qr_code_key.length;
        try {
            byte[] nameArray;
            userName = share.getUserName().getBytes("utf-8");
            userNameLength = userName.length;
            password = share.getUserKey().getBytes("utf-8");
            passwordLength = password.length;
            // A null or empty name is stored as length 0 with no bytes, which decode reads back as
            // no name.
            if (!TextUtils.isEmpty(share.getName())) {
                nameArray = share.getName().getBytes("utf-8");
                name = nameArray;
                nameLength = nameArray.length;
            } else {
                name = null;
                nameLength = 0;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        this.groupList = groupList;
        this.sceneList = sceneList;
        // The header takes 3 bytes, leaving pream 4 fixed bytes plus the three string lengths plus
        // the two caller sizes. pream writes 6 single-byte fields before the entries, so the two
        // caller sizes together must also cover both count bytes.
        int bufferSize = 4 + getUserNameLength() + 1 + getPasswordLength() + 1 + getNameLength() + 1 + groupArraySize + sceneBufferSize;
        buffer = ByteBuffer.allocate(bufferSize);
        buffer.put((byte) keyIndex);

        // MIN_LENGTH / 6 is 3, so this writes two check bytes after the index byte, each keyIndex
        // ^ key[keyIndex] as keyIndex steps on. For example, index 254 writes 254^key[254] and
        // 255^key[255], and the payload then starts at key[0].
        for (int i = 1; i < MIN_LENGTH / 6; i++) {
            buffer.put((byte) (keyIndex ^ qr_code_key[keyIndex]));
            keyIndex++;
            if (keyIndex >= qr_code_key.length) {
                keyIndex = 0;
            }
        }

        // pream collects the plaintext payload that the final loop XORs into buffer after the
        // header.
        ByteBuffer pream = ByteBuffer.allocate(bufferSize - MIN_LENGTH / 6);

        // Lengths go out as single bytes, so a string over 255 UTF-8 bytes wraps; decode reads
        // each length unsigned.
        pream.put((byte) getUserNameLength());
        pream.put(getUserName());
        pream.put((byte) getPasswordLength());
        pream.put(getPassword());
        pream.put((byte) getNameLength());
        if (getNameLength() > 0) {
            pream.put(getName());
        }
        pream.put((byte) getGrade());
        // The count is one byte too, so more than 255 entries would wrap.
        pream.put((byte) groupList.size());
        for (MeshGroup group : groupList) {
            int groupId = group.getGroupId();
            byte[] groupNameArray = null;
            try {
                groupNameArray = group.getGroupName().getBytes("utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Ids are written low byte first, e.g. 0x1203 becomes 0x03 then 0x12, and only the low
            // 16 bits are kept.
            pream.put((byte) (groupId & 0xff));
            pream.put((byte) ((groupId >> 8) & 0xff));
            // A name that could not be encoded is written as length 1 followed by the byte 1, so
            // decode still finds a well-formed entry.
            if (groupNameArray == null) {
                pream.put((byte) 1);
                pream.put((byte) 1);
            } else {
                pream.put((byte) groupNameArray.length);
                pream.put(groupNameArray);
            }
        }

        pream.put((byte) sceneList.size());
        for (MeshScene state : sceneList) {
            int meshsceneId = state.getSceneId();
            byte[] sceneNameArray = null;
            try {
                sceneNameArray = state.getSceneName().getBytes("utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            pream.put((byte) (meshsceneId & 0xff));
            pream.put((byte) ((meshsceneId >> 8) & 0xff));
            if (sceneNameArray == null) {
                pream.put((byte) 1);
                pream.put((byte) 1);
            } else {
                pream.put((byte) sceneNameArray.length);
                pream.put(sceneNameArray);
            }
        }

        // Walks every byte after the header, reading pream by absolute index and XOR-ing with the
        // key position left by the check-byte loop, so decode must step through the table in the
        // same order.
        for (int i = MIN_LENGTH / 6; i < buffer.array().length; i++) {
            byte d = pream.get(i - MIN_LENGTH / 6);
            byte index = (byte) (d ^ qr_code_key[keyIndex]);
            buffer.put(index);
            keyIndex++;
            if (keyIndex >= qr_code_key.length) {
                keyIndex = 0;
            }
        }
    }

    /**
     * Returns false for malformed text or a failed header check. On success the fields hold the
     * decoded values, and groupList and sceneList are new lists from MeshGroup.getGroups and
     * MeshScene.getScenes for the decoded user name.
     */
    public boolean decode(String text) {
        boolean isSuccess = false;
        // Needs an even number of hex digits and at least 36 of them, i.e. MIN_LENGTH bytes.
        if (TextUtils.isEmpty(text) || text.length() < MIN_LENGTH * 2 || text.length() % 2 != 0) {
            return isSuccess;
        }

        ByteBuffer bf = ByteBuffer.allocate(text.length() / 2);
        byte[] array = hexStringToBytes(text);
        bf.put(array);

        // The unencrypted first byte, read unsigned, is the starting key position.
        keyIndex = bf.get(0) & 0xff;

        buffer = ByteBuffer.allocate(text.length() / 2);
        buffer.put((byte) keyIndex);

        int index = 1;
        boolean isPass = true;
        // Each check byte XOR-ed with the current index must equal that table entry, the inverse
        // of encrypt's keyIndex ^ key[keyIndex]. A mismatch stops here, leaving buffer only partly
        // filled and the decoded fields unchanged.
        for (index = 1; index < MIN_LENGTH / 6; index++) {
            byte d = (byte) (keyIndex ^ bf.get(index));
            isPass = (d == qr_code_key[keyIndex]);
            if (!isPass) {
                break;
            }
            buffer.put(d);
            keyIndex++;
            if (keyIndex >= qr_code_key.length) {
                keyIndex = 0;
            }
        }

        if (!isPass) {
            return isSuccess;
        }

        // index is 3 here; the remaining bytes are XOR-ed with the continuing key position, which
        // restores the plaintext.
        for (; index < bf.limit(); index++) {
            byte b = bf.get(index);
            byte xor = (byte) (b ^ qr_code_key[keyIndex]);
            buffer.put(xor);
            keyIndex++;
            if (keyIndex >= qr_code_key.length) {
                keyIndex = 0;
            }
        }
        ((Buffer) buffer).flip();
        LeLogUtils.i(String.format(Locale.getDefault(), "decode[%s]", LeBleUtils.byte2Hex(buffer.array())));

        ((Buffer) buffer).position(3);
        // The fields are read without their own bounds checks, so a payload shorter than its
        // length bytes claim makes buffer.get throw BufferUnderflowException instead of returning
        // false.
        userNameLength = buffer.get() & 0xff;
        userName = new byte[userNameLength];
        buffer.get(userName);
        passwordLength = buffer.get() & 0xff;
        password = new byte[passwordLength];
        buffer.get(password);

        nameLength = buffer.get() & 0xff;
        if (nameLength > 0) {
            name = new byte[nameLength];
            buffer.get(name);
        }

        grade = buffer.get();
        byte gNumber = buffer.get();
        int groupNumber = gNumber & 0xff;

        // Only groups already in this list get names; an encoded id with no matching entry is read
        // and skipped. Names are decoded with the platform default charset.
        groupList = MeshGroup.getGroups(new String(userName));
        for (int i = 0; i < groupNumber; i++) {
            int groupAddress = buffer.get() & 0xff;
            groupAddress += (buffer.get() & 0xff) << 8;
            int nameSize = buffer.get();
            byte[] gArray = new byte[nameSize & 0xff];
            buffer.get(gArray);
            for (MeshGroup group : groupList) {
                if (group.getGroupId() == groupAddress) {
                    group.setGroupName(new String(gArray));
                    break;
                }
            }
        }

        int sNumber = buffer.get();
        int sceneNumber = sNumber & 0xff;
        // Success is set once the groups are read; a failure while reading scenes throws instead
        // of returning false.
        isSuccess = true;
        // getScenes supplies 18 entries: ids Integer.MAX_VALUE, Integer.MIN_VALUE and 1 to 16,
        // each tagged with the user name.
        sceneList = MeshScene.getScenes(new String(userName));
        for (int i = 0; i < sceneNumber; i++) {
            int sceneId = buffer.get() + (buffer.get() << 8);
            sceneId = sceneId & 0xff;
            int sSize = buffer.get();
            byte[] sArray = new byte[sSize & 0xff];
            buffer.get(sArray);
            // A name goes to the first scene with a matching id; unmatched entries are skipped.
            for (MeshScene MeshScene : sceneList) {
                if (MeshScene.getSceneId() == sceneId) {
                    MeshScene.setSceneName(new String(sArray));
                    break;
                }
            }
        }
        return isSuccess;
    }

    public int getUserNameLength() {
        return userNameLength;
    }

    public MeshShare getMeshShare() {
        return meshShare;
    }

    public void setMeshShare(MeshShare meshShare) {
        this.meshShare = meshShare;
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(byte grade) {
        this.grade = grade;
    }

    public void setUserNameLength(byte userNameLength) {
        this.userNameLength = userNameLength;
    }

    public byte[] getUserName() {
        return userName;
    }

    public void setUserName(byte[] userName) {
        this.userName = userName;
    }

    public int getPasswordLength() {
        return passwordLength;
    }

    public void setPasswordLength(byte passwordLength) {
        this.passwordLength = passwordLength;
    }

    public byte[] getPassword() {
        return password;
    }

    public void setPassword(byte[] password) {
        this.password = password;
    }

    /**
     * Returns the current key position cast to a byte, which is not necessarily the index in the
     * QR header.
     */
    public byte getKeyIndex() {
        return (byte) keyIndex;
    }

    public void setKeyIndex(byte keyIndex) {
        this.keyIndex = keyIndex;
    }

    public List<MeshGroup> getGroupList() {
        return groupList;
    }

    public void setGroupList(List<MeshGroup> groupList) {
        this.groupList = groupList;
    }

    public List<MeshScene> getSceneList() {
        return sceneList;
    }

    public void setSceneList(List<MeshScene> sceneList) {
        this.sceneList = sceneList;
    }

    public int getNameLength() {
        return nameLength;
    }

    public void setNameLength(int nameLength) {
        this.nameLength = nameLength;
    }

    public byte[] getName() {
        return name;
    }

    public void setName(byte[] name) {
        this.name = name;
    }

    /**
     * Formats every byte of buffer as two uppercase hex digits, e.g. bytes 0x05 and 0xA1 give
     * "05A1", so the text is twice buffer's capacity in length.
     */
    public String getQrText() {
        if (buffer == null) {
            return "";
        }
        LeLogUtils.i(String.format(Locale.getDefault(), "qr code[%s]", LeBleUtils.byte2Hex(buffer.array())));
        StringBuilder sb = new StringBuilder();
        byte[] data = buffer.array();
        for (int i = 0; i < data.length; i++) {
            int h = data[i] & 0xff;
            sb.append(String.format(Locale.getDefault(), "%02X", h));
        }
        return sb.toString().toUpperCase().trim();
    }

    /**
     * Converts each pair of characters into one byte, high digit first. An odd trailing character
     * is ignored, and null or empty input returns null.
     */
    public static byte[] hexStringToBytes(String data) {
        if (data == null || data.equals("")) {
            return null;
        }
        data = data.toUpperCase();
        int length = data.length() / 2;
        char[] hexChars = data.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return d;
    }

    /**
     * Returns the position of c among the sixteen uppercase hex digits.
     */
    private static byte charToByte(char c) {
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    // Placeholder for the 256-byte XOR key table
    public final static byte[] qr_code_key = new byte[256];
}
