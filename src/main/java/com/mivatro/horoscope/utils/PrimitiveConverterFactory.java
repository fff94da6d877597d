/*
 * Supplies Retrofit with request-body converters for enums, primitive and boxed numbers, booleans,
 * chars, strings and Void. Each converter writes the value's text form as a text/plain body. For
 * any other type it returns null, which tells Retrofit to move on to the next registered factory.
 * create hands out one shared instance, built on first use.
 */
package com.mivatro.horoscope.utils;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Converts enums, primitives, strings and Void
 * to plain-text request bodies
 */

public class PrimitiveConverterFactory extends Converter.Factory {

    /**
     * Parsed once and shared by every converter. Because it names no charset, OkHttp encodes
     * String bodies as UTF-8 and adds that charset to the content type.
     */
    private static final MediaType MEDIA_TYPE = MediaType.parse("text/plain");

    /**
     * Stays null until the first create call; every later call returns this same object.
     */
    private static PrimitiveConverterFactory sInstance;

    public static Converter.Factory create() {

        if (sInstance == null) {

            sInstance = new PrimitiveConverterFactory();
        }
        return sInstance;

    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(
            Type type,
            Annotation[] parameterAnnotations,
            Annotation[] methodAnnotations,
            Retrofit retrofit) {
        // Unfortunately can't use switch statement because .equals() is required here
        if (type instanceof Class && ((Class<?>) type).isEnum()) {

            // Enum classes are checked first, and the body is the constant's toString, which is
            // its declared name unless the enum overrides toString.
            return new Converter<Enum, RequestBody>() {
                @Override
                public RequestBody convert(Enum aEnum) throws IOException {
                    return RequestBody.create(MEDIA_TYPE, aEnum.toString());
                }
            };
        }
        // Retrofit passes the declared parameter type, so each branch accepts both the primitive
        // class and its wrapper; an int argument of 42 becomes the body "42".
        if (Integer.class.equals(type) || int.class.equals(type)) {

            return new Converter<Integer, RequestBody>() {
                @Override
                public RequestBody convert(Integer integer) throws IOException {
                    return RequestBody.create(MEDIA_TYPE, Integer.toString(integer));
                }

            };
        } else if (Boolean.class.equals(type) || boolean.class.equals(type)) {

            return new Converter<Boolean, RequestBody>() {
                @Override
                public RequestBody convert(Boolean bool) throws IOException {
                    // Produces the literal "true" or "false".
                    return RequestBody.create(MEDIA_TYPE, Boolean.toString(bool));
                }

            };

        } else if (Byte.class.equals(type) || byte.class.equals(type)) {

            return new Converter<Byte, RequestBody>() {
                @Override
                public RequestBody convert(Byte aByte) throws IOException {

                    return RequestBody.create(MEDIA_TYPE, Byte.toString(aByte));
                }

            };

        } else if (Character.class.equals(type) || char.class.equals(type)) {

            return new Converter<Character, RequestBody>() {
                @Override
                public RequestBody convert(Character character) throws IOException {

                    // A single char such as 'x' becomes the one-character body "x".
                    return RequestBody.create(MEDIA_TYPE, Character.toString(character));
                }
            };

        } else if (Long.class.equals(type) || long.class.equals(type)) {

            return new Converter<Long, RequestBody>() {
                @Override
                public RequestBody convert(Long lng) throws IOException {

                    return RequestBody.create(MEDIA_TYPE, Long.toString(lng));
                }
            };

        } else if (Float.class.equals(type) || float.class.equals(type)) {

            return new Converter<Float, RequestBody>() {
                @Override
                public RequestBody convert(Float flt) throws IOException {

                    // Float.toString picks the shortest form that identifies the value, so 1.5f
                    // becomes "1.5".
                    return RequestBody.create(MEDIA_TYPE, Float.toString(flt));
                }
            };

        } else if (Double.class.equals(type) || double.class.equals(type)) {

            return new Converter<Double, RequestBody>() {
                @Override
                public RequestBody convert(Double dbl) throws IOException {

                    // Double.toString switches to exponent form at ten million and above, so 1e7
                    // becomes "1.0E7" rather than "10000000".
                    return RequestBody.create(MEDIA_TYPE, Double.toString(dbl));
                }
            };

        } else if (Short.class.equals(type) || short.class.equals(type)) {

            return new Converter<Short, RequestBody>() {
                @Override
                public RequestBody convert(Short sh) throws IOException {

                    return RequestBody.create(MEDIA_TYPE, Short.toString(sh));
                }
            };

        } else if (String.class.equals(type)) {

            return new Converter<String, RequestBody>() {
                @Override
                public RequestBody convert(String text) throws IOException {

                    // Strings are passed through unchanged, with no quoting, unlike a JSON
                    // converter would do.
                    return RequestBody.create(MEDIA_TYPE, text);
                }
            };

        } else if (Void.class.equals(type) || void.class.equals(type)) {

            return new Converter<Void, RequestBody>() {
                @Override
                public RequestBody convert(Void aVoid) throws IOException {
                    // A Void parameter maps to no body at all.
                    return null;
                }
            };
        }

        // Any type not matched above, such as a model class, falls through here so that another
        // factory can handle it.
        return null;
    }

}
