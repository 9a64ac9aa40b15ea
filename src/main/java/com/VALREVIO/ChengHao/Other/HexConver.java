/*
 * Converts between byte arrays, hex strings, binary strings and ints, and encodes JSON payloads.
 * dataEncrypt and dataDecrypt are a pair that must use the same key and dictionary. Encryption
 * serializes JSON with Gson, stores a random seed in the first byte, and XORs each later byte with
 * a dictionary entry. The entry index starts from the seed combined with two hex digits of a
 * 12-character key and wraps to 0 at the table end; decryption reads the seed back and repeats the
 * same XOR. dpStringToJson parses a hex string of data points into JSON keyed by decimal point id.
 */
package com.VALREVIO.ChengHao.Other;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;

public class HexConver {
    //将字节数组转成16进制
    public static String bytesToString(byte[] bytes) {
        if (bytes == null || bytes.length <= 0) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder(bytes.length);
        for (byte aByte : bytes) {
            String hex = Integer.toHexString(aByte & 0xFF);
            if (hex.length() < 2) {
                stringBuilder.append("0");
            }
            stringBuilder.append(hex.toUpperCase());
        }
        return stringBuilder.toString();
    }

    public static String hexadecimalToBinary(String hex, int bit) {
        return intToBinary(Integer.parseInt(hex, 16), bit);
    }

    /**
     * Pads with leading zeros to bit characters, or keeps only the lowest bit characters. For
     * example, 5 with bit 8 gives "00000101", while 300 gives "100101100" and is cut to
     * "00101100". Negative values start from 32 two's-complement digits.
     */
    public static String intToBinary(int value, int bit) {
        StringBuilder binaryString = new StringBuilder();
        binaryString.append(Integer.toBinaryString(value));
        while (binaryString.length() < bit) {
            binaryString.insert(0, "0");
        }
        if (binaryString.length() > bit) {
            binaryString.replace(0, binaryString.length() - bit, "");
        }
        return binaryString.toString();
    }

    /**
     * Only pads with leading zeros and never truncates, so 255 with bit 4 gives "00FF" and 4096
     * with bit 2 gives "1000".
     */
    public static String intToHexadecimal(int value, int bit) {
        StringBuilder hexadecimal = new StringBuilder();
        hexadecimal.append(Integer.toString(value, 16));
        while (hexadecimal.length() < bit) {
            hexadecimal.insert(0, 0);
        }
        return hexadecimal.toString().toUpperCase();
    }

    public static String binaryToHexadecimal(String binary, int bit) {
        int value = Integer.parseInt(binary, 2);
        StringBuilder hexadecimal = new StringBuilder();
        hexadecimal.append(Integer.toString(value, 16));
        while (hexadecimal.length() < bit) {
            hexadecimal.insert(0, 0);
        }
        return hexadecimal.toString().toUpperCase();
    }

    //将String的16进制转为byte[]，如：2D=>byte[]{2D}
    public static byte[] hexStringToByteArray(String hex) {
        int len = hex.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i/2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4)
                    + Character.digit(hex.charAt(i+1), 16));
        }
        return data;
    }

    //将byte[]转为int
    public static int byteArrayToInt(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return 0;
        }
        int result = 0;
        for (byte aByte : bytes) {
            result = (result << 8) | (aByte & 0xFF);
        }
        return result;
    }

    /**
     * 去掉末尾的0字节数据
     */
    public static byte[] trimTrailingZeros(byte[] data) {
        if (data == null || data.length == 0) {
            return new byte[0];
        }

        int lastIndex = data.length - 1;
        while (lastIndex >= 0 && data[lastIndex] == 0) {
            lastIndex--;
        }

        if (lastIndex < 0) {
            // 数组只包含0字节，返回一个空数组
            return new byte[0];
        }

        // 复制非0字节到新数组
        byte[] result = new byte[lastIndex + 1];
        System.arraycopy(data, 0, result, 0, lastIndex + 1);

        return result;
    }

    /**
     * 将String 转为byte[]，并固定长度，超出的部分舍去
     */
    public static byte[] padStringToFixedLength(String originalString, int desiredLength) {
        originalString = originalString == null? "" : originalString;
        byte[] originalBytes = originalString.getBytes();
        byte[] paddedBytes = new byte[desiredLength];

        int copyLength = Math.min(originalBytes.length, desiredLength);

        // 将原始字节数组的前部分复制到最终字节数组的前部分
        System.arraycopy(originalBytes, 0, paddedBytes, 0, copyLength);

        return paddedBytes;
    }

    /**
     * 异或字典
     * YOUR_XOR_DICTIONARY: placeholder. The devices' real table is not part of this source, like the
     * YOUR_* keys; put the real table here for real devices.
     */
    private final static int[] dictionary = {0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08, 0x09, 0x0A, 0x0B, 0x0C, 0x0D, 0x0E, 0x0F, 0x10};

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * 这里的加密具体是指，把一段数据，用key来加密
     *
     * 具体流程：
     *
     * 1. key是一串字符串，12个字符
     * 2. 将要加密的json串转为data
     * 3. 创建encryptedData，长度为data+1，encryptedData[0]用来存随机数
     * 4. 随机生成seed，和key第9、10位的16进制值异或，作为字典的起始索引
     * 5. 遍历data，逐字节和字典中对应索引处的值进行异或
     * 6. 返回最终结果
     */
    public static byte[] dataEncrypt(JSONObject obj, String key){
        Gson gson = new Gson();
        byte[] data = gson.toJson(obj).getBytes(StandardCharsets.UTF_8);
        // The output is one byte longer than the JSON bytes; if the key is not 12 characters, it
        // is returned with every byte zero.
        byte[] encryptedData = new byte[data.length + 1];
        //1. 先校验数据异或合法性
        if(key.length() == 12){
            //2. 随机生成输入密码索引
            int seed = RANDOM.nextInt(dictionary.length);
            // Key characters 8 and 9 are parsed as one hex byte and XORed with the seed. For
            // example, seed 3 with "0A" gives 9, so XOR starts at entry 9. A result at or past the
            // table length makes the loop restart at entry 0.
            int seedByte = seed ^ Integer.parseInt(key.substring(8, 10), 16);
            //3. 然后把用来生成密码字典的数据存到第一位上
            encryptedData[0] = (byte)seed;
            for(int i = 0; i < data.length; i++){
                if(seedByte >= dictionary.length){
                    seedByte = 0;
                }
                encryptedData[i+1] = (byte)(data[i] ^ dictionary[seedByte]);
                seedByte++;
            }
        }
        return encryptedData;
    }

    /**
     * 这里的解密是指，从data第一位取出seed，和key一起确定字典的起始索引，再逐字节异或还原
     */
    public static JSONObject dataDecrypt(byte[] data, String key){
        byte[] unEncryptData = data;
        if(data.length > 1 && key.length() == 12){
            int newSeed = Byte.toUnsignedInt(data[0]);
            int newSeedByte = newSeed ^ Integer.parseInt(key.substring(8, 10), 16);
            for(int i = 1; i < data.length; i++){
                if(newSeedByte >= dictionary.length){
                    newSeedByte = 0;
                }
                unEncryptData[i] = (byte) (data[i] ^ dictionary[newSeedByte]);
                newSeedByte++;
            }
        }
        String json = new String(Arrays.copyOfRange(unEncryptData, 1, unEncryptData.length), StandardCharsets.UTF_8);
        JSONObject obj;
        try{
            obj = JSONObject.parseObject(json);
        }catch(Exception e){
            obj = null;
        }
        if(obj == null) obj = new JSONObject();
        return obj;
    }

    /**
     * dp字符串转JSON
     * @param dp
     */
    public static JSONObject dpStringToJson(String dp){
        StringBuilder data = new StringBuilder(dp);
        JSONObject model = new JSONObject();
        if(data.length() > 10){
            int count = Integer.parseInt(data.substring(2, 4), 16);
            data.delete(0, 4);
            for(int i = 0; i < count; i++){
                if(data.length() > 6){
                    String type = data.substring(4, 6);
                    JSONObject dpData = new JSONObject();
                    dpData.put("type", Integer.parseInt(type, 16));
                    model.put(String.valueOf(Integer.parseInt(data.substring(0, 4), 16)), dpData);
                    data.delete(0, 6);
                    // AF and BF values carry a 4-digit hex byte length. BF is decoded as UTF-8 up
                    // to the first 00 byte, while AF is kept as the raw hex text.
                    if(type.equals("AF") || type.equals("BF")){
                        if(data.length() > 4){
                            // The byte length is doubled to hex characters and the 4 length
                            // characters are added, so "0003" gives index 10 and the value
                            // occupies characters 4 to 9.
                            int index = Integer.parseInt(data.substring(0, 4), 16) * 2 + 4;
                            String utf8Str = data.substring(4, index);
                            //value型字符串，要将utf-8还原
                            if(!type.equals("AF")){
                                StringBuilder utf8Data = new StringBuilder();
                                for(int j = 0; j < utf8Str.length();){
                                    int next = j + 2;
                                    if(utf8Str.substring(j, next).equals("00")){
                                        break;
                                    }
                                    utf8Data.append(utf8Str, j, next);
                                    j = next;
                                }
                                byte[] dataByte = hexStringToByteArray(utf8Data.toString());
                                dpData.put("value", new String(dataByte, StandardCharsets.UTF_8));
                            }else{
                                dpData.put("value", utf8Str);
                            }
                            data.delete(0, index);
                        }
                    }else{
                        //值类型，直接判断就好了
                        int index = Integer.parseInt(type.substring(1), 16) * 2;
                        if(data.length() >= index){
                            String valueString = data.substring(0, index);
                            //16进制转int
                            if(type.equals("01")){
                                dpData.put("value", valueString.equals("01") ? 1 : 0);
                            }else{
                                dpData.put("value", Integer.parseInt(valueString, 16));
                            }
                            data.delete(0, index);
                        }
                    }
                }
            }
        }
        return model;
    }


    /**
     * 两个字节转Int
     */
    public static int byteToInt(byte high,byte low){
        return ((high & 0xFF) << 8) + (low & 0xFF);
    }
    /**
     * int转两位数的byte
     */
    public static byte[] intToTwoByteArray(int value){
        return new byte[]{
                (byte) ((value >> 8) & 0xFF),
                (byte) (value & 0xFF)
        };
    }

}
